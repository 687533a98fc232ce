package com.solvalio.sb.indirect;

import com.solvalio.jb.signing.SignatureDictionary;
import com.solvalio.pdf.objects.PdfContainer;

/**
 * Content of a signature dictionary. The dictionary is kept as is (not copied), because the
 * signature is written into the saved file through this same object.
 */
public class SignatureContent extends DocumentVisitor {
	/**
	 * Held without copying: the signature dictionary written to the file is this same object, and
	 * resolve() rewrites its references in place.
	 */
	private final SignatureDictionary signature;

	public SignatureContent(SignatureDictionary signature) {
		this.signature = signature;
	}

	/**
	 * Same as getSignature().
	 */
	public SignatureDictionary getValue() {
		return signature;
	}

	public SignatureDictionary getSignature() {
		return signature;
	}

	@Override
	public PdfContainer getContainer() {
		return signature;
	}
}
