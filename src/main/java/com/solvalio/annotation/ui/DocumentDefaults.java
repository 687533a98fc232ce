package com.solvalio.annotation.ui;

import com.solvalio.n.defaults.InkDefaults;

import java.awt.Color;

/**
 * Saved (document-wide) defaults of the ink/pencil tool, edited by AnnotationStyleDialog when it
 * works on defaults instead of the regular InkDefaults. All state is static and shared. The mode
 * values are those of InkDefaults.
 */
public class DocumentDefaults {
	/**
	 * Point spacing scaled by 1000, so 1000 means one second.
	 */
	private static int pointSpacing = 1000;
	/**
	 * Transparency percent: 0 means fully opaque.
	 */
	private static int opacity = 0;
	/**
	 * Kept as a double so fractional widths such as 0.5 survive a set and get.
	 */
	private static double lineWidth = 1;
	private static Color color = Color.red;
	private static boolean smoothed = true;
	private static boolean visible = true;
	/**
	 * Starts at InkDefaults.MODE_OFF. setMode stores any int without checking it against the
	 * InkDefaults values.
	 */
	private static int mode = InkDefaults.MODE_OFF;

	public static int getPointSpacing() {
		return pointSpacing;
	}

	/**
	 * Not range-checked. The value stays in the scaled form of the field, so 500 stands for half a
	 * second.
	 */
	public static void setPointSpacing(int pointSpacing) {
		DocumentDefaults.pointSpacing = pointSpacing;
	}

	public static int getOpacity() {
		return opacity;
	}

	/**
	 * Not clamped, so the setter alone does not keep the value within a percent range.
	 */
	public static void setOpacity(int opacity) {
		DocumentDefaults.opacity = opacity;
	}

	public static double getLineWidth() {
		return lineWidth;
	}

	public static void setLineWidth(double lineWidth) {
		DocumentDefaults.lineWidth = lineWidth;
	}

	public static Color getColor() {
		return color;
	}

	public static void setColor(Color color) {
		DocumentDefaults.color = color;
	}

	public static boolean isSmoothed() {
		return smoothed;
	}

	public static void setSmoothed(boolean smoothed) {
		DocumentDefaults.smoothed = smoothed;
	}

	public static boolean isVisible() {
		return visible;
	}

	public static void setVisible(boolean visible) {
		DocumentDefaults.visible = visible;
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int mode) {
		DocumentDefaults.mode = mode;
	}
}
