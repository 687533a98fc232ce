/*
 * Keeps static default settings for markup annotations: colors, numeric text and border values,
 * behavior flags, a default size and five mode values. Every value is one shared static field, so
 * a setter call changes what all later getter calls see across the program. Each mode is an int
 * meant to hold MODE_OFF, MODE_ON or MODE_MIXED, and the deprecated boolean accessors translate to
 * and from those ints. Setters store their argument as given, with no checks.
 */
package com.solvalio.n.defaults;

import java.awt.Color;
import java.awt.Dimension;

/**
 * This class holds default properties for markup annotations.
 */
public class MarkupDefaults {
	
	/**
	 * The colors start as non-null values, but the setters store null too, so callers of the
	 * getters cannot assume a color.
	 */
	private static Color highlightColor = Color.yellow;
	private static Color borderColor = Color.blue;
	private static Color strokeColor = Color.red;
	private static Color textColor = Color.blue;
	private static Color iconColor = Color.blue;
	/**
	 * These ints start at 0 and nothing here clamps them; any int, including a negative one, is
	 * stored and returned unchanged.
	 */
	private static int borderWidth = 0;
	private static int fontSize = 0;
	private static int fontStyle = 0;
	private static int alignment = 0;
	private static int rotation = 0;
	private static boolean hidden = false;
	private static boolean printable = true;
	private static boolean visible = true;
	private static boolean resizable = true;
	private static boolean editable = true;
	private static boolean selectable = true;
	private static boolean movable = true;
	private static boolean deletable = true;
	private static boolean filled = false;
	private static boolean dashed = false;
	/**
	 * The -1 by -1 size is only the starting value. getDefaultSize hands out this same object, so
	 * changing its width or height changes the default itself.
	 */
	private static Dimension defaultSize = new Dimension(-1, -1);
	
	
	
	/**
	 * The mode constants are not final, and the deprecated accessors compare against their current
	 * values at each call.
	 */
	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_MIXED = 2;
	
	
	
	/**
	 * Each feature has its own mode, all starting at MODE_OFF, and setting one never touches the
	 * others.
	 */
	private static int opacityMode = MODE_OFF;
	private static int rotationMode = MODE_OFF;
	private static int scaleMode = MODE_OFF;
	private static int textMode = MODE_OFF;
	private static int sizeMode = MODE_OFF;
	
	
	public static Color getHighlightColor() {
		return highlightColor;
	}


	public static void setHighlightColor(Color highlightColor) {
		MarkupDefaults.highlightColor = highlightColor;
	}


	public static Color getBorderColor() {
		return borderColor;
	}


	public static void setBorderColor(Color borderColor) {
		MarkupDefaults.borderColor = borderColor;
	}


	public static Color getStrokeColor() {
		return strokeColor;
	}


	public static void setStrokeColor(Color strokeColor) {
		MarkupDefaults.strokeColor = strokeColor;
	}


	public static Color getTextColor() {
		return textColor;
	}


	public static void setTextColor(Color textColor) {
		MarkupDefaults.textColor = textColor;
	}


	public static Color getIconColor() {
		return iconColor;
	}


	public static void setIconColor(Color iconColor) {
		MarkupDefaults.iconColor = iconColor;
	}


	public static int getBorderWidth() {
		return borderWidth;
	}


	public static void setBorderWidth(int borderWidth) {
		MarkupDefaults.borderWidth = borderWidth;
	}


	public static int getFontSize() {
		return fontSize;
	}


	public static void setFontSize(int fontSize) {
		MarkupDefaults.fontSize = fontSize;
	}


	public static int getFontStyle() {
		return fontStyle;
	}


	public static void setFontStyle(int fontStyle) {
		MarkupDefaults.fontStyle = fontStyle;
	}


	public static int getAlignment() {
		return alignment;
	}


	public static void setAlignment(int alignment) {
		MarkupDefaults.alignment = alignment;
	}


	public static int getRotation() {
		return rotation;
	}


	public static void setRotation(int rotation) {
		MarkupDefaults.rotation = rotation;
	}


	/**
	 * @return the opacityModeOn
	 * @deprecated Use {@link #getOpacityMode()} instead.
	 */
	@Deprecated
	public static boolean isOpacityModeOn() {
		// Only MODE_ON counts as on, so MODE_MIXED reports false. For example, after
		// setOpacityMode(2) this returns false while getOpacityMode returns 2.
		if (opacityMode == MODE_ON) {
			return true;
		}
		return false;
	}


	/**
	 * @param opacityModeOn the opacityModeOn to set
	 * @deprecated Use {@link #setOpacityMode(int)} instead.
	 */
	@Deprecated
	public static void setOpacityModeOn(boolean opacityModeOn) {
		// The boolean form can only write MODE_ON or MODE_OFF, so passing false also replaces a
		// MIXED state.
		if (opacityModeOn) {
			opacityMode = MODE_ON;
		}
		else {
			opacityMode = MODE_OFF;
		}
	}


	/**
	 * @return the rotationModeOn
	 * @deprecated Use {@link #getRotationMode()} instead.
	 */
	@Deprecated
	public static boolean isRotationModeOn() {
		if (rotationMode == MODE_ON) {
			return true;
		}
		return false;
	}


	/**
	 * @param rotationModeOn the rotationModeOn to set
	 * @deprecated Use {@link #setRotationMode(int)} instead.
	 */
	@Deprecated
	public static void setRotationModeOn(boolean rotationModeOn) {
		if (rotationModeOn) {
			rotationMode = MODE_ON;
		}
		else {
			rotationMode = MODE_OFF;
		}
	}


	/**
	 * @return the scaleModeOn
	 * @deprecated Use {@link #getScaleMode()} instead.
	 */
	@Deprecated
	public static boolean isScaleModeOn() {
		if (scaleMode == MODE_ON) {
			return true;
		}
		return false;
	}


	/**
	 * @param scaleModeOn the scaleModeOn to set
	 * @deprecated Use {@link #setScaleMode(int)} instead.
	 */
	@Deprecated
	public static void setScaleModeOn(boolean scaleModeOn) {
		if (scaleModeOn) {
			scaleMode = MODE_ON;
		}
		else {
			scaleMode = MODE_OFF;
		}
	}


	/**
	 * @return the textModeOn
	 * @deprecated Use {@link #getTextMode()} instead.
	 */
	@Deprecated
	public static boolean isTextModeOn() {
		if (textMode == MODE_ON) {
			return true;
		}
		return false;
	}


	/**
	 * @param textModeOn the textModeOn to set
	 * @deprecated Use {@link #setTextMode(int)} instead.
	 */
	@Deprecated
	public static void setTextModeOn(boolean textModeOn) {
		if (textModeOn) {
			textMode = MODE_ON;
		}
		else {
			textMode = MODE_OFF;
		}
	}


	/**
	 * @return the sizeModeOn
	 * @deprecated Use {@link #getSizeMode()} instead.
	 */
	@Deprecated
	public static boolean isSizeModeOn() {
		if (sizeMode == MODE_ON) {
			return true;
		}
		return false;
	}


	/**
	 * @param sizeModeOn the sizeModeOn to set
	 */
	@Deprecated
	public static void setSizeModeOn(boolean sizeModeOn) {
		// Like the other boolean setters, this overwrites any MODE_MIXED value with ON or OFF.
		if (sizeModeOn) {
			sizeMode = MODE_ON;
		}
		else {
			sizeMode = MODE_OFF;
		}
	}


	public static int getOpacityMode() {
		return opacityMode;
	}


	/**
	 * There is no range check: values other than the three constants are stored and read back as
	 * they are.
	 */
	public static void setOpacityMode(int opacityMode) {
		MarkupDefaults.opacityMode = opacityMode;
	}


	public static int getRotationMode() {
		return rotationMode;
	}


	public static void setRotationMode(int rotationMode) {
		MarkupDefaults.rotationMode = rotationMode;
	}


	public static int getScaleMode() {
		return scaleMode;
	}


	public static void setScaleMode(int scaleMode) {
		MarkupDefaults.scaleMode = scaleMode;
	}


	public static int getTextMode() {
		return textMode;
	}


	public static void setTextMode(int textMode) {
		MarkupDefaults.textMode = textMode;
	}


	public static int getSizeMode() {
		return sizeMode;
	}


	public static void setSizeMode(int sizeMode) {
		MarkupDefaults.sizeMode = sizeMode;
	}


	public static Dimension getDefaultSize() {
		return defaultSize;
	}


	/**
	 * The caller's Dimension is kept by reference, so later changes to it show up through
	 * getDefaultSize.
	 */
	public static void setDefaultSize(Dimension defaultSize) {
		MarkupDefaults.defaultSize = defaultSize;
	}


	/**
	 * hidden and visible are separate fields set independently, so both can be true at once;
	 * nothing here keeps them consistent.
	 */
	public static void setHidden(boolean hidden) {
		MarkupDefaults.hidden = hidden;
	}


	public static boolean isHidden() {
		return hidden;
	}


	public static void setPrintable(boolean printable) {
		MarkupDefaults.printable = printable;
	}


	public static boolean isPrintable() {
		return printable;
	}


	public static void setVisible(boolean visible) {
		MarkupDefaults.visible = visible;
	}


	public static boolean isVisible() {
		return visible;
	}


	public static void setResizable(boolean resizable) {
		MarkupDefaults.resizable = resizable;
	}


	public static boolean isResizable() {
		return resizable;
	}
	
	public static void setEditable(boolean editable) {
		MarkupDefaults.editable = editable;
	}
	
	public static boolean isEditable() {
		return editable;
	}

	/**
	 * selectable, movable and deletable start true and are private, so they change only through
	 * these accessors.
	 */
	public static boolean isSelectable() {
		return selectable;
	}

	public static void setSelectable(boolean selectable) {
		MarkupDefaults.selectable = selectable;
	}

	public static boolean isMovable() {
		return movable;
	}

	public static void setMovable(boolean movable) {
		MarkupDefaults.movable = movable;
	}

	public static boolean isDeletable() {
		return deletable;
	}

	public static void setDeletable(boolean deletable) {
		MarkupDefaults.deletable = deletable;
	}

	public static boolean isFilled() {
		return filled;
	}

	public static void setFilled(boolean filled) {
		MarkupDefaults.filled = filled;
	}

	public static boolean isDashed() {
		return dashed;
	}

	/**
	 * Like the other behavior flags, filled and dashed are plain fields with no link to the mode
	 * values.
	 */
	public static void setDashed(boolean dashed) {
		MarkupDefaults.dashed = dashed;
	}

}
