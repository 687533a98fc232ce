package com.solvalio.pdf.permissions;

/**
 * What the standard security handler lets a user do with a document, as given by
 * the permission flags (the P entry) of its encryption dictionary.
 */
public class PasswordPermissions {

	/**
	 * Bit numbers in the specification count from 1, so print, bit 3, is 1 << 2.
	 */
	public static final int FLAG_PRINT = 1 << 2;
	public static final int FLAG_MODIFY = 1 << 3;
	public static final int FLAG_EXTRACT = 1 << 4;
	public static final int FLAG_ANNOTATE = 1 << 5;
	public static final int FLAG_FILL_FORMS = 1 << 8;
	public static final int FLAG_EXTRACT_ACCESSIBILITY = 1 << 9;
	public static final int FLAG_ASSEMBLE = 1 << 10;
	public static final int FLAG_PRINT_HIGH_RES = 1 << 11;

	/** Bits the specification requires to be 1 (7, 8 and 13 to 32) and bits 1 and 2, which must be 0. */
	private static final int RESERVED_ONES = 0xFFFFF0C0;

	private boolean printAllowed;
	private boolean printHighResAllowed;
	private boolean changeDocumentAllowed;
	private boolean assembleDocumentAllowed;
	private boolean extractTextGraphicsAllowed;
	private boolean extractTextGraphicsForAccessibilityAllowed;
	private boolean modifyAnnotsAllowed;
	private boolean fillFormFieldsAllowed;

	/** All permissions granted. */
	public PasswordPermissions() {
		this(true);
	}

	/** Every permission granted (true) or refused (false). */
	public PasswordPermissions(boolean allowed) {
		setAll(allowed);
	}

	/**
	 * Permissions from the flags; when allowAll is true (for example when the owner
	 * password was given) every permission is granted.
	 */
	public PasswordPermissions(int permFlag, boolean allowAll) {
		// With allowAll the flags are ignored entirely, the high-resolution print bit included.
		if (allowAll)
			setAll(true);
		else
			setPermFlag(permFlag);
	}

	private void setAll(boolean allowed) {
		printAllowed = allowed;
		printHighResAllowed = allowed;
		changeDocumentAllowed = allowed;
		assembleDocumentAllowed = allowed;
		extractTextGraphicsAllowed = allowed;
		extractTextGraphicsForAccessibilityAllowed = allowed;
		modifyAnnotsAllowed = allowed;
		fillFormFieldsAllowed = allowed;
	}

	/** Sets the permissions from the flags (security handler revision 3 and later). */
	public void setPermFlag(int flag) {
		printAllowed = (flag & FLAG_PRINT) != 0;
		// High-resolution printing counts only together with plain printing: a flag of 0x800 alone
		// grants neither.
		printHighResAllowed = printAllowed && (flag & FLAG_PRINT_HIGH_RES) != 0;
		changeDocumentAllowed = (flag & FLAG_MODIFY) != 0;
		extractTextGraphicsAllowed = (flag & FLAG_EXTRACT) != 0;
		modifyAnnotsAllowed = (flag & FLAG_ANNOTATE) != 0;
		// Annotating implies form filling, and modifying implies assembling, so flags 0x28 grant
		// all four.
		fillFormFieldsAllowed = modifyAnnotsAllowed || (flag & FLAG_FILL_FORMS) != 0;
		extractTextGraphicsForAccessibilityAllowed = (flag & FLAG_EXTRACT_ACCESSIBILITY) != 0;
		assembleDocumentAllowed = changeDocumentAllowed || (flag & FLAG_ASSEMBLE) != 0;
	}

	/** The flags for these permissions, reserved bits set as the specification asks. */
	public int getPermFlag() {
		// Starting from the reserved bits makes the result negative: all granted gives 0xFFFFFFFC
		// (-4), none gives 0xFFFFF0C0 (-3904).
		int flag = RESERVED_ONES;
		if (printAllowed)
			flag |= FLAG_PRINT;
		if (printHighResAllowed)
			flag |= FLAG_PRINT_HIGH_RES;
		if (changeDocumentAllowed)
			flag |= FLAG_MODIFY;
		if (extractTextGraphicsAllowed)
			flag |= FLAG_EXTRACT;
		if (modifyAnnotsAllowed)
			flag |= FLAG_ANNOTATE;
		if (fillFormFieldsAllowed)
			flag |= FLAG_FILL_FORMS;
		if (extractTextGraphicsForAccessibilityAllowed)
			flag |= FLAG_EXTRACT_ACCESSIBILITY;
		if (assembleDocumentAllowed)
			flag |= FLAG_ASSEMBLE;
		return flag;
	}

	/**
	 * Each setter changes one field only; the implications that setPermFlag applies (high-res
	 * needs print, annotate gives forms, modify gives assemble) are not applied here.
	 */
	public boolean isPrintAllowed() { return printAllowed; }
	public void setPrintAllowed(boolean v) { printAllowed = v; }

	public boolean isPrintHighResAllowed() { return printHighResAllowed; }
	public void setPrintHighResAllowed(boolean v) { printHighResAllowed = v; }

	public boolean isChangeDocumentAllowed() { return changeDocumentAllowed; }
	public void setChangeDocumentAllowed(boolean v) { changeDocumentAllowed = v; }

	public boolean isAssembleDocumentAllowed() { return assembleDocumentAllowed; }
	public void setAssembleDocumentAllowed(boolean v) { assembleDocumentAllowed = v; }

	public boolean isExtractTextGraphicsAllowed() { return extractTextGraphicsAllowed; }
	public void setExtractTextGraphicsAllowed(boolean v) { extractTextGraphicsAllowed = v; }

	public boolean isExtractTextGraphicsForAccessibilityAllowed() { return extractTextGraphicsForAccessibilityAllowed; }
	public void setExtractTextGraphicsForAccessibilityAllowed(boolean v) { extractTextGraphicsForAccessibilityAllowed = v; }

	public boolean isModifyAnnotsAllowed() { return modifyAnnotsAllowed; }
	public void setModifyAnnotsAllowed(boolean v) { modifyAnnotsAllowed = v; }

	public boolean isFillFormFieldsAllowed() { return fillFormFieldsAllowed; }
	public void setFillFormFieldsAllowed(boolean v) { fillFormFieldsAllowed = v; }
}
