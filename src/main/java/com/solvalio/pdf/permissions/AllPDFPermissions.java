/*
 * Combines up to four permission sources (password, DocMDP certification, usage rights and
 * signatures) into one Restrictions object per operation. The password permissions are always
 * present, since a null one is replaced by a default; the other three may be null, and a null
 * source never adds a restriction. Each is...Allowed method builds the Restrictions of its
 * operation and inverts isRestricted. The signatures argument makes signature permissions count,
 * and only the change and assemble getters read it.
 */
package com.solvalio.pdf.permissions;

/**
 * All that restricts what may be done with a document: the password permissions,
 * a certification signature (DocMDP), usage rights and signatures. Each getter says
 * what restricts one operation; with signatures true, being signed counts as well.
 */
public class AllPDFPermissions {
	private final PasswordPermissions password;
	private final DocMDPPermissions docMDP;
	private final UsageRightsPermissions usageRights;
	private final SignaturePermissions signatures;

	public AllPDFPermissions(PasswordPermissions password, DocMDPPermissions docMDP, UsageRightsPermissions usageRights,
			SignaturePermissions signatures) {
		// A null password source becomes a default PasswordPermissions, so the getters below call
		// it without a null check.
		this.password = password != null ? password : new PasswordPermissions();
		this.docMDP = docMDP;
		this.usageRights = usageRights;
		this.signatures = signatures;
	}

	public PasswordPermissions getPasswordPermissions() { return password; }
	public DocMDPPermissions getDocMDPPermissions() { return docMDP; }
	public UsageRightsPermissions getUsageRightsPermissions() { return usageRights; }
	public SignaturePermissions getSignaturePermissions() { return signatures; }

	public Restrictions getPrintRestrictions(boolean signatures) {
		// The Restrictions arguments are, in order, the password, DocMDP, usage-rights and
		// signature flags; printing is decided by the password permissions alone.
		return new Restrictions(!password.isPrintAllowed(), false, false, false);
	}

	public Restrictions getPrintHighResRestrictions(boolean signatures) {
		return new Restrictions(!password.isPrintHighResAllowed(), false, false, false);
	}

	public Restrictions getExtractTextGraphicsRestrictions(boolean signatures) {
		return new Restrictions(!password.isExtractTextGraphicsAllowed(), false, false, false);
	}

	public Restrictions getExtractTextGraphicsForAccessibilityRestrictions(boolean signatures) {
		return new Restrictions(!password.isExtractTextGraphicsForAccessibilityAllowed(), false, false, false);
	}

	public Restrictions getChangeDocumentRestrictions(boolean signatures) {
		// The signature flag is set only when signatures is true, signature permissions exist and
		// they forbid changes; with signatures false only the password and DocMDP flags can be
		// set.
		return new Restrictions(!password.isChangeDocumentAllowed(), docMDP != null && !docMDP.isChangeDocumentAllowed(),
				false, signatures && this.signatures != null && !this.signatures.isChangeDocumentAllowed());
	}

	public Restrictions getAssembleDocumentRestrictions(boolean signatures) {
		return new Restrictions(!password.isAssembleDocumentAllowed(), docMDP != null && !docMDP.isAssembleDocumentAllowed(),
				false, signatures && this.signatures != null && !this.signatures.isAssembleDocumentAllowed());
	}

	public Restrictions getModifyAnnotsRestrictions(boolean signatures) {
		// DocMDP can restrict annotation changes but signature permissions are not consulted, even
		// with signatures true.
		return new Restrictions(!password.isModifyAnnotsAllowed(), docMDP != null && !docMDP.isModifyAnnotsAllowed(), false, false);
	}

	public Restrictions getFillFormFieldsRestrictions(boolean signatures) {
		// Form filling is the only Restrictions getter in which usage rights add a flag.
		return new Restrictions(!password.isFillFormFieldsAllowed(), docMDP != null && !docMDP.isFillFormFieldsAllowed(),
				usageRights != null && !usageRights.isFillFormFieldsAllowed(), false);
	}

	/** True when nothing restricts the operation. */
	public boolean isPrintAllowed(boolean signatures) { return !getPrintRestrictions(signatures).isRestricted(); }
	public boolean isPrintHighResAllowed(boolean signatures) { return !getPrintHighResRestrictions(signatures).isRestricted(); }
	public boolean isExtractTextGraphicsAllowed(boolean signatures) { return !getExtractTextGraphicsRestrictions(signatures).isRestricted(); }
	public boolean isChangeDocumentAllowed(boolean signatures) { return !getChangeDocumentRestrictions(signatures).isRestricted(); }
	public boolean isAssembleDocumentAllowed(boolean signatures) { return !getAssembleDocumentRestrictions(signatures).isRestricted(); }
	public boolean isModifyAnnotsAllowed(boolean signatures) { return !getModifyAnnotsRestrictions(signatures).isRestricted(); }
	public boolean isFillFormFieldsAllowed(boolean signatures) { return !getFillFormFieldsRestrictions(signatures).isRestricted(); }

	/** True when form fields may be added or changed: document changes allowed and no usage rights forbid it. */
	public boolean isCreateModifyFieldsAllowed(boolean signatures) {
		// Both conditions must hold; a null usageRights counts as allowing, so the result then
		// equals isChangeDocumentAllowed.
		return isChangeDocumentAllowed(signatures) && (usageRights == null || usageRights.isCreateModifyFieldsAllowed());
	}
}
