package com.solvalio.sb.indirect;

/**
 * Signature dictionary wrapper created by {@link ObjectStore#resolveSignature}.
 */
public class IndirectSignatureDictionary extends EncryptionDictionary {
	/**
	 * Adds nothing; used to tell signatures created by the store apart by type.
	 */
	public IndirectSignatureDictionary(SignatureContent content, int objectNumber, ObjectStore store) {
		super(content, objectNumber, store);
	}
}
