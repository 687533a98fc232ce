package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;

import java.security.cert.Certificate;

/**
 * Validator for a signature whose handler (Filter) or format (SubFilter) is not supported: the
 * signature is reported as tested with an unknown validity that names the unsupported format.
 */
public class GenericSignatureCheck implements SignatureValidator {

	private final String filter;
	private final String subFilter;
	private final SignatureValidity validity;

	public GenericSignatureCheck(String filter, String subFilter) {
		this.filter = filter;
		this.subFilter = subFilter;
		// The message is built once and shared by the validity text and the exception, so both
		// name the same SubFilter and Filter; a null argument prints as "null".
		final String message = "Unsupported signature format: " + subFilter + " (handler " + filter + ")."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this.validity = new SignatureValidity() {
			@Override
			public String getValidityText() {
				return "Signature validity is UNKNOWN:\n- " + message; //$NON-NLS-1$
			}
		};
		// Marked tested at construction, so callers see a final unknown result without calling
		// update or verify.
		this.validity.setTested(true);
		this.validity.setException(new PDFException(message), message);
	}

	public String getFilter() {
		return filter;
	}

	public String getSubFilter() {
		return subFilter;
	}

	@Override
	public SignatureValidity getValidity() {
		return validity;
	}

	/**
	 * The signed bytes are ignored; update, verifySignature and verify all return the same fixed
	 * result.
	 */
	@Override
	public SignatureValidity update(byte[] b, int off, int len) {
		return validity;
	}

	@Override
	public SignatureValidity verifySignature() {
		return validity;
	}

	@Override
	public SignatureValidity verify() {
		return validity;
	}

	@Override
	public Certificate[] getCertificateChain() {
		return null;
	}
}
