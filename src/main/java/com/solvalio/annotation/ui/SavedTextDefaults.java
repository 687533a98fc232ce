/*
 * Holds the saved free text defaults as static fields behind paired accessors, so the dialog that
 * edits them and every reader share one copy. Setters store values as given, with no validation.
 */
package com.solvalio.annotation.ui;

import java.awt.Color;

/**
 * Saved free text defaults, edited by PropertiesDialog3 when it works on the saved store instead of
 * the regular FreeTextDefaults. All state is static and shared.
 */
public class SavedTextDefaults {
	private static Color color = Color.black;
	private static boolean visible = true;
	private static String fontName = "Courier"; //$NON-NLS-1$
	private static float fontSize = 12f;
	/**
	 * Both flags are declared in one statement and start false, so the default style is neither
	 * bold nor italic.
	 */
	private static boolean bold = false, italic = false;
	/**
	 * Transparency percent: 0 means fully opaque.
	 */
	private static int transparency = 0;

	/**
	 * These are the values stored in layoutMode, 0 for left and 1 for center. They are public and
	 * not final, so they are ordinary shared variables rather than constants.
	 */
	public static int ALIGN_LEFT = 0;
	public static int ALIGN_CENTER = 1;

	/**
	 * Takes ALIGN_LEFT's value, 0, once at class initialization. setLayoutMode accepts any int,
	 * not only the two alignment values.
	 */
	private static int layoutMode = ALIGN_LEFT;

	public static Color getColor() {
		return color;
	}

	public static void setColor(Color color) {
		SavedTextDefaults.color = color;
	}

	public static boolean isVisible() {
		return visible;
	}

	public static void setVisible(boolean visible) {
		SavedTextDefaults.visible = visible;
	}

	public static String getFontName() {
		return fontName;
	}

	public static void setFontName(String fontName) {
		SavedTextDefaults.fontName = fontName;
	}

	public static float getFontSize() {
		return fontSize;
	}

	public static void setFontSize(float fontSize) {
		SavedTextDefaults.fontSize = fontSize;
	}

	public static boolean isBold() {
		return bold;
	}

	public static void setBold(boolean bold) {
		SavedTextDefaults.bold = bold;
	}

	public static boolean isItalic() {
		return italic;
	}

	public static void setItalic(boolean italic) {
		SavedTextDefaults.italic = italic;
	}

	public static int getTransparency() {
		return transparency;
	}

	public static void setTransparency(int transparency) {
		SavedTextDefaults.transparency = transparency;
	}

	public static int getLayoutMode() {
		return layoutMode;
	}

	public static void setLayoutMode(int layoutMode) {
		SavedTextDefaults.layoutMode = layoutMode;
	}
}
