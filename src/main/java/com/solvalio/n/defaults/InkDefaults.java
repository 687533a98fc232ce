package com.solvalio.n.defaults;

import com.solvalio.pdf.annotations.Editable;

import java.awt.Color;

/**
 * Defaults for any Editable ink stroke. Only opacity, width and color are pushed by apply.
 */
public class InkDefaults {
	/**
	 * Stored as given. Nothing here reads it apart from the getter.
	 */
	private static int pointSpacing = 1000;

	private static int opacity = 0;

	private static double lineWidth = 1;

	private static Color color = Color.red;

	/**
	 * Smoothed and visible are kept for callers but never applied by apply.
	 */
	private static boolean smoothed = true;

	private static boolean visible = true;

	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_DASH = 2;

	private static int mode = MODE_OFF;

	public static void apply(Editable ink) {
		// The annotation keeps the opacity (CA) under setOpacity and the border width under
		// setBorderLineWidth (PdfAnnotation).
		// An opacity of 0 becomes 1.0 and 100 becomes 0.0, with no clamping.
		ink.setOpacity((100f - getOpacity()) / 100f);
		ink.setBorderLineWidth(getLineWidth());
		ink.setColor(getColor());
	}

	/**
	 * @return the pointSpacing
	 */
	public static int getPointSpacing() {
		return InkDefaults.pointSpacing;
	}

	/**
	 * @param pointSpacing
	 *            the pointSpacing to set
	 */
	public static void setPointSpacing(int pointSpacing) {
		InkDefaults.pointSpacing = pointSpacing;
	}

	/**
	 * @return the opacity
	 */
	public static int getOpacity() {
		return InkDefaults.opacity;
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public static void setOpacity(int opacity) {
		InkDefaults.opacity = opacity;
	}

	/**
	 * @return the lineWidth
	 */
	public static double getLineWidth() {
		return InkDefaults.lineWidth;
	}

	/**
	 * @param lineWidth
	 *            the lineWidth to set
	 */
	public static void setLineWidth(double lineWidth) {
		InkDefaults.lineWidth = lineWidth;
	}

	/**
	 * @return the color
	 */
	public static Color getColor() {
		return InkDefaults.color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public static void setColor(Color color) {
		InkDefaults.color = color;
	}

	/**
	 * @return the smoothed
	 */
	public static boolean isSmoothed() {
		return InkDefaults.smoothed;
	}

	/**
	 * @param smoothed
	 *            the smoothed to set
	 */
	public static void setSmoothed(boolean smoothed) {
		InkDefaults.smoothed = smoothed;
	}

	@Deprecated
	public static boolean isModeOn() {
		// The dash mode is reported as off.
		return mode == MODE_ON ? true : false;
	}

	@Deprecated
	public static void setModeOn(boolean modeOn) {
		mode = modeOn ? MODE_ON : MODE_OFF;
	}

	/**
	 * @return off, on, or dash from MODE_ fields
	 */
	public static int getMode() {
		return mode;
	}

	/**
	 * @param value
	 *            off, on, or dash from MODE_ fields
	 */
	public static void setMode(int value) {
		// Stored unchecked, so any int is accepted.
		mode = value;
	}

	public static void setVisible(boolean visible) {
		InkDefaults.visible = visible;
	}

	public static boolean isVisible() {
		return visible;
	}
}
