package com.solvalio.sb.indirect;

/**
 * Indirect object holding the signature dictionary of a document being signed; the signer looks
 * up its offset in the written file to fill in the signature.
 */
public class EncryptionDictionary extends SimpleIndirectObject {
	/**
	 * The same SignatureContent is returned by getContent, getSignatureHolder and
	 * getSignatureContent.
	 */
	private final SignatureContent content;

	public EncryptionDictionary(SignatureContent content, int objectNumber, ObjectStore store) {
		super(objectNumber, store);
		this.content = content;
	}

	@Override
	public ObjectContent getContent() {
		return content;
	}

	/** The content; its getValue() is the signature dictionary. */
	public SignatureContent getSignatureHolder() {
		return content;
	}

	/**
	 * Returns the same object as getSignatureHolder().
	 */
	public SignatureContent getSignatureContent() {
		return content;
	}
}
