/*
 * Validator whose validity methods all return one shared result, marked tested, with an exception
 * recorded and fixed text saying the BouncyCastle provider is missing; getCertificateChain returns
 * null.
 */
package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;

import java.security.cert.Certificate;

// Stand-in validator that reports every signature as unknown because the BouncyCastle provider is missing.
public class UnavailableSignatureValidator implements SignatureValidator {
	/**
	 * Static and shared, so any change a caller makes to it is seen by every instance.
	 */
	private static SignatureValidity UNKNOWN_VALIDITY;

	static {
		UNKNOWN_VALIDITY = new SignatureValidity() {
			// Fixed text is shown whatever flags are set.
			@Override
			public String getValidityText() {
				return "Signature validity is UNKNOWN:\n- Missing BouncyCastle Provider.";
			}
		};
		UNKNOWN_VALIDITY.setTested(true);
		UNKNOWN_VALIDITY.setException(new PDFException("Missing BouncyCastle Provider."), "Missing BouncyCastle Provider.");
	}

	@Override
	public SignatureValidity getValidity() {
		return UNKNOWN_VALIDITY;
	}

	@Override
	public SignatureValidity update(byte[] b, int off, int len) {
		return UNKNOWN_VALIDITY;
	}

	@Override
	public SignatureValidity verifySignature() {
		return UNKNOWN_VALIDITY;
	}

	@Override
	public SignatureValidity verify() {
		return UNKNOWN_VALIDITY;
	}

	@Override
	public Certificate[] getCertificateChain() {
		return null;
	}

}
