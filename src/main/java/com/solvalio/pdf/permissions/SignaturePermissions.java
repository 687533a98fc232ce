package com.solvalio.pdf.permissions;

/**
 * Whether a document is signed or certified: changing or reassembling a signed
 * document would break its signatures.
 */
public class SignaturePermissions {
	private final boolean signed;
	private final boolean certified;

	public SignaturePermissions(boolean signed, boolean certified) {
		this.signed = signed;
		this.certified = certified;
	}

	public boolean isSigned() { return signed; }
	public boolean isCertified() { return certified; }

	/**
	 * A plain signature and a certification block changes alike; no DocMDP level is consulted
	 * here.
	 */
	public boolean isChangeDocumentAllowed() { return !signed && !certified; }
	public boolean isAssembleDocumentAllowed() { return !signed && !certified; }
}
