package com.solvalio.pdf.permissions;

/**
 * Usage rights given to a document (its UR3 signature); formRights says whether they
 * include filling in and changing form fields.
 */
public class UsageRightsPermissions {
	private final boolean formRights;

	public UsageRightsPermissions(boolean formRights) {
		this.formRights = formRights;
	}

	/**
	 * Both answers follow formRights alone; no other usage right is looked at.
	 */
	public boolean isFillFormFieldsAllowed() { return formRights; }
	public boolean isCreateModifyFieldsAllowed() { return formRights; }
}
