/*
 * Records which of four permission sources restrict a single operation on a document: password
 * flags, the certification level, usage rights and existing signatures, all fixed when the object
 * is built.
 */
package com.solvalio.pdf.permissions;

/**
 * Which kinds of permission restrict one operation on a document.
 */
public class Restrictions {
	private final boolean byPassword;
	private final boolean byDocMDP;
	private final boolean byUsageRights;
	private final boolean bySignatures;

	public Restrictions(boolean byPassword, boolean byDocMDP, boolean byUsageRights, boolean bySignatures) {
		this.byPassword = byPassword;
		this.byDocMDP = byDocMDP;
		this.byUsageRights = byUsageRights;
		this.bySignatures = bySignatures;
	}

	/** True when anything restricts the operation. */
	public boolean isRestricted() {
		// Any one source is enough to restrict; only all four false leaves the operation allowed.
		return byPassword || byDocMDP || byUsageRights || bySignatures;
	}

	public boolean isRestrictedByPasswordPermissions() { return byPassword; }
	public boolean isRestrictedByDocMDPPermissions() { return byDocMDP; }
	public boolean isRestrictedByUsageRightsPermissions() { return byUsageRights; }
	public boolean isRestrictedBySignaturePermissions() { return bySignatures; }
}
