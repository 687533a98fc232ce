/*
 * Keeps process-wide text settings in static fields with plain accessors: border, text, shadow and
 * background colors, a transparency percentage, font name and size, alignment, label, fill and
 * outline flags, and a drawing mode. Several getters derive a value instead of returning a field:
 * getOpacity turns the transparency into a fraction, and the two getVisible color getters return
 * null when their flag is off. No setter checks its input, and nothing here applies the settings
 * to an annotation.
 */
package com.solvalio.n.defaults;

import java.awt.Color;

public class TextDefaults {
	private static Color borderColor = Color.red;

	private static Color textColor = Color.black;

	private static boolean visible = true;

	private static Color shadowColor = Color.black;

	private static boolean enabled = true;

	/**
	 * Specifies what percentage to use for the text transparency. 0 - fully
	 * opaque, 100 - fully transparent
	 */
	private static int transparency = 50;

	private static boolean filled = true;

	/**
	 * alignment starts at 0, which equals ALIGN_LEFT; setAlignment stores any int without checking
	 * it against these constants.
	 */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	/**
	 * label starts as null, so getLabel returns null until setLabel is called.
	 */
	private static String label = null;

	private static String fontName = "Helvetica"; //$NON-NLS-1$

	private static float fontSize = 12;

	private static Color backgroundColor = Color.white;

	private static int alignment = 0;

	private static boolean outlined = false;

	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_BOTH = 2;
	private static int mode = MODE_OFF;

	public static void setBorderColor(Color borderColor) {
		TextDefaults.borderColor = borderColor;
	}

	public static Color getBorderColor() {
		return borderColor;
	}

	public static void setTextColor(Color textColor) {
		TextDefaults.textColor = textColor;
	}

	public static Color getTextColor() {
		return textColor;
	}

	public static void setTransparency(int transparency) {
		TextDefaults.transparency = transparency;
	}

	public static int getTransparency() {
		return transparency;
	}

	@Deprecated
	public static boolean isModeOn() {
		// Only MODE_ON gives true, so a mode of MODE_BOTH reads as off here.
		return mode == MODE_ON ? true : false;
	}

	@Deprecated
	public static void setModeOn(boolean modeOn) {
		// Passing false sets MODE_OFF, so it also replaces a stored MODE_BOTH.
		mode = modeOn ? MODE_ON : MODE_OFF;
	}

	public static int getMode() {
		return mode;
	}

	/**
	 * define if the mode is on, off or both.
	 */
	public static void setMode(int mode) {
		TextDefaults.mode = mode;
	}

	public static void setShadowColor(Color shadowColor) {
		TextDefaults.shadowColor = shadowColor;
	}

	public static Color getShadowColor() {
		return shadowColor;
	}

	// This returns a standard opacity percentage between 0.0f and 1.0f. This is
	// "Opacity" for a
	// transparency of 0, the returned value will be "1.0", and for 100% it will
	// be 0.
	public static float getOpacity() {
		// With the default transparency of 50 this gives 0.5; nothing clamps the result, so a
		// transparency of 120 yields -0.2.
		return (100f - transparency) / 100f;
	}

	public static void setVisible(boolean visible) {
		TextDefaults.visible = visible;
	}

	public static boolean isVisible() {
		return visible;
	}

	public static void setEnabled(boolean enabled) {
		TextDefaults.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static Color getVisibleTextColor() {
		// The text color depends on the visible flag; callers receive null when text is hidden.
		return isVisible() ? getTextColor() : null;
	}

	public static Color getVisibleShadowColor() {
		// The shadow color depends on the enabled flag rather than on visible, so the two can be
		// switched independently.
		return isEnabled() ? getShadowColor() : null;
	}

	public static boolean isFilled() {
		return filled;
	}

	public static void setFilled(boolean filled) {
		TextDefaults.filled = filled;
	}

	public static void setLabel(String label) {
		TextDefaults.label = label;
	}

	public static String getLabel() {
		return label;
	}

	public static void setFontName(String fontName) {
		TextDefaults.fontName = fontName;
	}

	public static String getFontName() {
		return fontName;
	}

	public static void setFontSize(float fontSize) {
		TextDefaults.fontSize = fontSize;
	}

	public static float getFontSize() {
		return fontSize;
	}

	public static void setBackgroundColor(Color backgroundColor) {
		TextDefaults.backgroundColor = backgroundColor;
	}

	public static Color getBackgroundColor() {
		return backgroundColor;
	}

	public static void setAlignment(int alignment) {
		TextDefaults.alignment = alignment;
	}

	public static int getAlignment() {
		return alignment;
	}
	
	public static void setOutlined(boolean outlined) {
		TextDefaults.outlined = outlined;
	}

	public static boolean isOutlined() {
		return outlined;
	}

}
