/*
 * Holds the typewriter tool's default text style as static fields with paired accessors, so every
 * caller shares one set of values. Setters store values as given, without validation or
 * notification.
 */
package com.solvalio.annotation.ui;

import java.awt.Color;

/**
 * Process-wide default style of the content-editing typewriter tool; all state is static and shared.
 * Transparency is a percentage: 0 means fully opaque.
 */
public class TypewriterStyle {
	private static int transparency = 0;
	private static Color color = Color.black;
	/**
	 * The font name is a plain string and is stored without checking that such a font exists.
	 */
	private static String fontName = "Courier";
	private static float fontSize = 12f;
	private static boolean underline = false;
	private static boolean italic = false;
	private static boolean enabled = true;

	public static int MODE_NONE = 0;
	public static int MODE_SOLID = 1;
	/**
	 * mode copies MODE_NONE's value, 0, once at class initialization. MODE_NONE and MODE_SOLID are
	 * public and not final, so changing them later leaves mode as it is.
	 */
	private static int mode = MODE_NONE;

	public static int getTransparency() {
		return transparency;
	}

	/**
	 * There is no range check, so keeping the percentage within 0 to 100 is up to the caller.
	 */
	public static void setTransparency(int transparency) {
		TypewriterStyle.transparency = transparency;
	}

	public static Color getColor() {
		return color;
	}

	public static void setColor(Color color) {
		TypewriterStyle.color = color;
	}

	public static String getFontName() {
		return fontName;
	}

	public static void setFontName(String fontName) {
		TypewriterStyle.fontName = fontName;
	}

	public static float getFontSize() {
		return fontSize;
	}

	public static void setFontSize(float fontSize) {
		TypewriterStyle.fontSize = fontSize;
	}

	public static boolean isUnderline() {
		return underline;
	}

	public static void setUnderline(boolean underline) {
		TypewriterStyle.underline = underline;
	}

	public static boolean isItalic() {
		return italic;
	}

	public static void setItalic(boolean italic) {
		TypewriterStyle.italic = italic;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		TypewriterStyle.enabled = enabled;
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int mode) {
		TypewriterStyle.mode = mode;
	}
}
