package com.solvalio.pdf.annotation;

import com.solvalio.pdf.io.FontFamilyUtil;

/**
 * Source of an annotation's text style: its font, underline and strikethrough.
 */
public interface AnnotationStyleSource {
	/**
	 * Gets the font (family and size) of the annotation's text.
	 */
	public FontFamilyUtil getFontInfo();

	/**
	 * Gets whether the text is underlined.
	 */
	public boolean isUnderline();

	/**
	 * Gets whether the text is struck through.
	 */
	public boolean isStrikethrough();
}
