package com.solvalio.ooxml;

/**
 * A cell format (xf) of a styles part: indexes into the fonts, fills, borders and number formats,
 * plus alignment settings. Unset values are null.
 */
public interface CellFormat {

	/**
	 * Each id indexes a list in the styles part; null means not set.
	 */
	Long getFontId();

	Long getFillId();

	Long getBorderId();

	String getHorizontalAlignment();

	Long getNumFormatId();

	Boolean isWrapText();

	Long getIndent();
}
