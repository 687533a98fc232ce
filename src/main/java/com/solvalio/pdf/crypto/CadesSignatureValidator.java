/*
 * Adds a CAdES check to the inherited signature verification: it confirms that the signer's
 * certificate matches the certificate hash stored in a signed signing-certificate attribute.
 * verify() runs the base verification first and then stores the outcome of
 * matchesSigningCertificate() on the same result object. matchesSigningCertificate() takes the
 * signer info and signed data from the parent class. It then uses findCertificate to get the
 * signer's certificate from the embedded store and hashes that certificate's DER encoding.
 */
package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.util.LicenseValidator;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Store;

public class CadesSignatureValidator extends AbstractSignatureVerifier {

	/**
	 * Identifies the version 1 signing-certificate attribute, whose certificate IDs are compared
	 * using SHA-1 in matchesSigningCertificate.
	 */
	private static final ASN1ObjectIdentifier SIGNING_CERTIFICATE_OID = new ASN1ObjectIdentifier(
			"1.2.840.113549.1.9.16.2.12");
	private static final ASN1ObjectIdentifier SIGNING_CERTIFICATE_V2_OID = new ASN1ObjectIdentifier(
			"1.2.840.113549.1.9.16.2.47");

	public CadesSignatureValidator(byte[] signedBytes, Vector<SignatureEntry> signatureEntries, PdfObject registeredSignaturesObj, PdfDictionary signatureObj) throws PDFException {
		super(signedBytes, signatureEntries, registeredSignaturesObj, signatureObj);
	}

	@Override
	public SignatureValidity verify() {
		// The base verification must run first because it creates and fills the result; this class
		// only adds the PAdES certificate flag to it.
		SignatureValidity ret = super.verify();
		try {
			ret.setValidPadesCertificate(this.matchesSigningCertificate());

		} catch (CertificateEncodingException e) {
			result.setValidSignatureObject(false);
			result.setException(e, "Error reading certificate encoding.");
		} catch (IOException e) {
			result.setValidSignatureObject(false);
			result.setException(e, "Error reading certifcate.");
		} catch (Throwable t) {
			LicenseValidator.logThrowable(t);
			result.setValidSignatureObject(false);
			result.setException(t, "Error reading CAdES Signature.");
		}
		return ret;
	}

	/**
	 * Returns true only when the first certificate ID in the attribute hashes to the same bytes as
	 * the signer's certificate. If both attribute versions are present, version 1 decides and
	 * version 2 is never read. The method returns false when there are no signed attributes or
	 * when neither attribute is present.
	 */
	private boolean matchesSigningCertificate() throws CertificateEncodingException, IOException {
		SignerInformation signerInfo = getSignerInfo();

		X509Certificate certInfo = findCertificate(signedData.getCertificates(), signerInfo);

		if (signerInfo != null) {
			AttributeTable at = signerInfo.getSignedAttributes();

			if (at != null) {
				// If SignerCertificate is set, validate against that
				// Else If SignerCertificateV2 is set, validate against that.
				Attribute attrSigningCertificate = at.get(SIGNING_CERTIFICATE_OID);

				if (attrSigningCertificate != null) {
					// Version 1 certificate IDs carry no algorithm field, so the digest algorithm
					// is fixed to SHA-1 here.
					DigestCalculator sha1signer = new Sha1DigestCalculator();
					OutputStream digOut = sha1signer.getOutputStream();
					digOut.write(certInfo.getEncoded());
					// The stream is written and closed before the digest is read, so the digest
					// covers the whole encoding.
					digOut.close();
					byte[] certHash = sha1signer.getDigest();

					SigningCertificate signCert = SigningCertificate.getInstance(attrSigningCertificate
							.getAttributeValues()[0]);

					// Only the first certificate ID is compared; any further entries in the
					// attribute are ignored.
					return Arrays.areEqual(certHash, signCert.getCerts()[0].getCertHash());
				}

				Attribute attrSigningCertificateV2 = at.get(SIGNING_CERTIFICATE_V2_OID);
				if(attrSigningCertificateV2 != null) {
					SigningCertificateV2 signCert2 = SigningCertificateV2.getInstance(attrSigningCertificateV2
							.getAttributeValues()[0]);
					ESSCertIDv2 essCertId = signCert2.getCerts()[0];
					// Version 2 certificate IDs name their own hash algorithm, so the same
					// certificate can be hashed differently depending on the attribute.
					AlgorithmIdentifier algid = essCertId.getHashAlgorithm();
					byte[] certHash = null;
					try {
						// DigestNames maps the algorithm OID to a JCA name, so for example a
						// SHA-256 certificate ID is checked with a SHA-256 digest.
						MessageDigest md = MessageDigest.getInstance(DigestNames.toJavaName(algid.getAlgorithm().toString()));
						md.update(certInfo.getEncoded());
						certHash= md.digest();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					
					return Arrays.areEqual(certHash, essCertId.getCertHash());
					
				}
				

			}
		}
		return false;
	}

	/**
	 * Returns the first certificate in the store that matches the signer identifier, converted to
	 * a JCA certificate. Returns null when the store is null, when nothing matches, or when
	 * conversion fails.
	 */
	private X509Certificate findCertificate(Store certs, SignerInformation info) {
		if (certs != null) {
			Collection certCollection = certs.getMatches(info.getSID());
			for (Iterator certIt = certCollection.iterator(); certIt.hasNext();) {
				X509CertificateHolder certHolder = (X509CertificateHolder) certIt.next();
				try {
					return new JcaX509CertificateConverter().getCertificate(certHolder);
				} catch (CertificateException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}

}
