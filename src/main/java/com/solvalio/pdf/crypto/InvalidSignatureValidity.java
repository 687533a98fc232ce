/*
 * Gives a signature validator that checks nothing. The constructor marks one fixed validity result
 * as tested, not valid, and carrying the given cause. Every update, verify and validity call
 * returns that same object.
 */
package com.solvalio.pdf.crypto;

import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.io.Messages;

import java.security.cert.Certificate;

public class InvalidSignatureValidity implements SignatureValidator {

	/**
	 * Overrides the validity text so it reads the localized not-valid heading, a colon, a newline
	 * and a dash line with the invalid-contents message.
	 */
	private SignatureValidity invalidValidity = new SignatureValidity() {

		@Override
		public String getValidityText() {
			return new StringBuilder(String.valueOf(Messages.INSTANCE.getString("SignatureIsNotValid")))
					.append(':')
					.append('\n')
					.append("- ").append(Messages.INSTANCE.getString("InvalidSignatureContents")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}

	};
	
	public InvalidSignatureValidity(Throwable cause) {
		invalidValidity.setValidSignatureObject(false);
		invalidValidity.setTested(true);
		invalidValidity.setException(cause, Messages.INSTANCE.getString("InvalidSignatureContents")); //$NON-NLS-1$
	}

	@Override
	public SignatureValidity getValidity() {
		return invalidValidity;
	}

	@Override
	public SignatureValidity update(byte[] signedData, int byteRangeEnd, int byteRangeStart) {
		return invalidValidity;
	}

	@Override
	public SignatureValidity verifySignature() {
		return invalidValidity;
	}

	@Override
	public SignatureValidity verify() {
		return invalidValidity;
	}

	@Override
	public Certificate[] getCertificateChain() {
		// No certificates are available, so callers get null rather than an empty array.
		return null;
	}

}
