package com.solvalio.pdf.permissions;

/**
 * The changes a certification signature allows (the P value of its DocMDP transform):
 * 1 no changes, 2 filling in forms and signing, 3 also annotating.
 */
public class DocMDPPermissions {
	private final int level;

	public DocMDPPermissions(int level) {
		this.level = level;
	}

	public int getLevel() { return level; }

	/**
	 * Changing and assembling are refused at every level; levels below 2 act as 1 and levels above
	 * 3 as 3.
	 */
	public boolean isChangeDocumentAllowed() { return false; }
	public boolean isAssembleDocumentAllowed() { return false; }
	public boolean isFillFormFieldsAllowed() { return level >= 2; }
	public boolean isModifyAnnotsAllowed() { return level >= 3; }
}
