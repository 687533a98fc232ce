package com.solvalio.pdf;

/**
 * A font installed on the computer (system or user font directories), as listed by
 * {@link FontSettings#getLocalFonts()}.
 */
public interface LocalFont {
	/** Full path of the font file. */
	String getFilePath();

	/** Same as getFilePath(). */
	String fontFilePath();

	/**
	 * True for a bold face of the font's family.
	 */
	boolean isBold();

	/**
	 * True for an italic face of the font's family.
	 */
	boolean isItalic();

	/** True for symbol fonts (no standard Latin character set). */
	boolean isSymbol();

	/** Full font name, e.g. "Arial Bold". */
	String getFullName();

	/** Family name, e.g. "Arial". */
	String getFamilyName();

	/** PostScript name, e.g. "Arial-BoldMT". */
	String getPSName();

	/** True when the font's licence allows embedding it in a PDF. */
	boolean isEmbeddable();

	/** True when the font's licence allows embedding a subset. */
	boolean isSubsettable();
}
