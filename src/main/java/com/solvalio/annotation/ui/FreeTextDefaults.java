/*
 * Holds process-wide default settings for free-text annotations in static fields and copies them
 * onto a given annotation in applyDefaults. The setters only store values, so every caller in the
 * process shares and overwrites the same defaults. Nothing here synchronises access.
 */
package com.solvalio.annotation.ui;

import java.awt.Color;

import com.solvalio.pdf.annotations.FreeTextAnnotation;


public class FreeTextDefaults {

	private static Color textColor = Color.black;
	private static boolean borderVisible = true;
	private static String fontName = "Courier"; //$NON-NLS-1$
	private static float fontSize = 12;
	private static int rotation = 0;
	private static boolean bold = false;
	private static boolean italic = false;

	/**
	 * These are public, non-final alignment codes. alignment copies the value of alignLeft when
	 * the class loads, so reassigning alignLeft later does not change alignment.
	 */
	public static int alignLeft = 0;
	public static int alignCenter = 1;

	private static int alignment = alignLeft;

	/**
	 * Sets the font and text colour from the defaults, clears the fill and border colours, sets
	 * the border width to zero and copies bold and italic. Font name and size go in one setFont
	 * call.
	 */
	public static void applyDefaults(FreeTextAnnotation ftxt) {
		ftxt.setFont(getFontName(), getFontSize());
		ftxt.setTextColor(getTextColor());
		ftxt.setColor((Color) null);
		ftxt.setBorderColor((Color) null);
		ftxt.setBorderLineWidth(0);
		ftxt.setOpacity((100 - getRotation()) / 100f);
		((com.solvalio.pdf.annotation.Annotation) ftxt).setBold(bold);
		((com.solvalio.pdf.annotation.Annotation) ftxt).setItalic(italic);
	}

	public static Color getTextColor() {
		return textColor;
	}

	public static void setTextColor(Color color) {
		FreeTextDefaults.textColor = color;
	}

	/**
	 * Always returns true.
	 */
	public static boolean isAvailable() {
		return true;
	}

	public static void setBorderVisible(boolean borderVisible) {
		FreeTextDefaults.borderVisible = borderVisible;
	}

	public static String getFontName() {
		return fontName;
	}

	public static void setFontName(String fontName) {
		FreeTextDefaults.fontName = fontName;
	}

	public static float getFontSize() {
		return fontSize;
	}

	public static void setFontSize(float fontSize) {
		FreeTextDefaults.fontSize = fontSize;
	}

	public static int getRotation() {
		return rotation;
	}

	public static void setRotation(int trans) {
		FreeTextDefaults.rotation = trans;
	}

	public static boolean isItalic() {
		return italic;
	}

	public static void setItalic(boolean italic) {
		FreeTextDefaults.italic = italic;
	}

	public static boolean isBold() {
		return bold;
	}

	public static void setBold(boolean bold) {
		FreeTextDefaults.bold = bold;
	}

	public static int getAlignment() {
		return alignment;
	}

	public static void setAlignment(int alignment) {
		FreeTextDefaults.alignment = alignment;
	}

}
