/*
 * Chooses the key for checking an XML signature from the certificates carried in the signature's
 * own KeyInfo. X509Data entries are scanned, and the public key of the first certificate whose
 * algorithm fits the signature method is returned. LicenseValidator supplies this selector to its
 * validate context and checks afterwards whether that certificate is acceptable.
 */
package com.solvalio.ab;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

public class CertificateKeySelector extends KeySelector {

    @Override
    public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
            throws KeySelectorException {
        for (XMLStructure xs : (List<XMLStructure>)keyInfo.getContent()) {
            if (!(xs instanceof X509Data)) {
                continue;
            }
            X509Data g = (X509Data)xs;

            @SuppressWarnings("unchecked")
			List<?> l2 = g.getContent();

            for (Object o : l2) {
                if (!(o instanceof X509Certificate)) {
                    continue;
                }

                final PublicKey k = ((X509Certificate)o).getPublicKey();

                // Purpose and context are ignored; certificates after the first match are never
                // examined, and no match at all ends in the exception below.
                if (matchesAlgorithm(method.getAlgorithm(), k.getAlgorithm()))
                    return new KeySelectorResult() {

                        @Override
                        public Key getKey() {
                            return k;
                        }
                    };
            }
        }

        throw new KeySelectorException("No key found!");
    }

    private boolean matchesAlgorithm(String algoUri, String algoName) {
        // DSA matches only the DSA-SHA1 URI and RSA only RSA-SHA1 or RSA-SHA256,
        // case-insensitively; any other key type, such as EC, finds no match.
        if ((algoName.equalsIgnoreCase("DSA") && algoUri.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#dsa-sha1"))
                || (algoName.equalsIgnoreCase("RSA") && algoUri.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#rsa-sha1"))
                || (algoName.equalsIgnoreCase("RSA") && algoUri.equalsIgnoreCase("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256")))
            return true;
        return false;
    }

}
