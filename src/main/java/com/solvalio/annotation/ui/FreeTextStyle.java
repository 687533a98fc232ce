/*
 * Holds the free text tool's default style as static fields with paired getters and setters, so
 * every caller reads and writes one shared set of values rather than a per-instance copy. Setters
 * store values as given, without validation or change notification.
 */
package com.solvalio.annotation.ui;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * Process-wide default style of the content-editing free text tool; all state is static and shared.
 * Transparency is a percentage: 0 means fully opaque. Text alignments are 0 for left/top.
 */
public class FreeTextStyle {
	private static int transparency = 0;
	private static Color color = Color.black;
	/**
	 * Both the border and fill colors start null, so readers must allow for null until a setter
	 * has run.
	 */
	private static Color borderColor = null;
	private static Color fillColor = null;
	/**
	 * lineWidth and stroke are stored separately and both start at zero width. Setting one leaves
	 * the other unchanged, so a caller changing the width must also replace the stroke to keep the
	 * two matching.
	 */
	private static double lineWidth = 0;
	private static BasicStroke stroke = new BasicStroke(0f);
	private static String fontName = "Courier";
	private static float fontSize = 12f;
	private static boolean underline = false;
	private static boolean bold = false;
	private static int textAlignX = 0;
	private static int textAlignY = 0;
	private static boolean enabled = true;

	/**
	 * These are public and not final, so they are plain shared variables. mode below copies
	 * MODE_NONE's value, 0, once when the class initializes, and later assignments to MODE_NONE do
	 * not change it.
	 */
	public static int MODE_NONE = 0;
	public static int MODE_SOLID = 1;
	private static int mode = MODE_NONE;

	public static int getTransparency() {
		return transparency;
	}

	/**
	 * There is no range check, so keeping the percentage within 0 to 100 is up to the caller.
	 */
	public static void setTransparency(int transparency) {
		FreeTextStyle.transparency = transparency;
	}

	public static Color getColor() {
		return color;
	}

	public static void setColor(Color color) {
		FreeTextStyle.color = color;
	}

	public static Color getBorderColor() {
		return borderColor;
	}

	public static void setBorderColor(Color borderColor) {
		FreeTextStyle.borderColor = borderColor;
	}

	public static Color getFillColor() {
		return fillColor;
	}

	public static void setFillColor(Color fillColor) {
		FreeTextStyle.fillColor = fillColor;
	}

	public static double getLineWidth() {
		return lineWidth;
	}

	public static void setLineWidth(double lineWidth) {
		FreeTextStyle.lineWidth = lineWidth;
	}

	public static BasicStroke getStroke() {
		return stroke;
	}

	/**
	 * Every reader gets this same BasicStroke object. BasicStroke has no setters, so readers
	 * cannot change it in place.
	 */
	public static void setStroke(BasicStroke stroke) {
		FreeTextStyle.stroke = stroke;
	}

	public static String getFontName() {
		return fontName;
	}

	public static void setFontName(String fontName) {
		FreeTextStyle.fontName = fontName;
	}

	public static float getFontSize() {
		return fontSize;
	}

	public static void setFontSize(float fontSize) {
		FreeTextStyle.fontSize = fontSize;
	}

	public static boolean isUnderline() {
		return underline;
	}

	public static void setUnderline(boolean underline) {
		FreeTextStyle.underline = underline;
	}

	public static boolean isBold() {
		return bold;
	}

	public static void setBold(boolean bold) {
		FreeTextStyle.bold = bold;
	}

	public static int getTextAlignX() {
		return textAlignX;
	}

	public static void setTextAlignX(int textAlignX) {
		FreeTextStyle.textAlignX = textAlignX;
	}

	public static int getTextAlignY() {
		return textAlignY;
	}

	public static void setTextAlignY(int textAlignY) {
		FreeTextStyle.textAlignY = textAlignY;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		FreeTextStyle.enabled = enabled;
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int mode) {
		FreeTextStyle.mode = mode;
	}
}
