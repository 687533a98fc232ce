package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.util.LicenseValidator;

import java.util.Vector;

import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Verifier for the PKCS#7 signatures of the adbe.pkcs7.detached and adbe.pkcs7.sha1 formats. The
 * verification itself is the CMS verification of the base class.
 */
public class Pkcs7Verifier extends AbstractSignatureVerifier {

	public Pkcs7Verifier(byte[] sigArray, Vector<SignatureEntry> ranges, PdfObject signingTimeObj, PdfDictionary sigDictionary) throws PDFException {
		super(sigArray, ranges, signingTimeObj, sigDictionary);
	}

	/**
	 * The timestamp token embedded in the signer's unsigned attributes, or null when there is none
	 * or it cannot be read.
	 */
	public TimeStampToken getTimestamp() {
		// Without signer information there are no unsigned attributes to search, so there is no
		// timestamp.
		SignerInformation signer = getSignerInfo();
		if (signer == null) {
			return null;
		}
		try {
			return getTimeStampToken(signer);
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
			return null;
		}
	}
}
