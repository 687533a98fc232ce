/*
 * Holds the pencil tool's default style in static fields with paired accessors, shared by every
 * caller. Setters store values as given, without range checks or notification.
 */
package com.solvalio.annotation.ui;

import java.awt.Color;

/**
 * Process-wide default style of the content-editing pencil tool; all state is static and shared.
 * Opacity is stored as transparency percent; pointSpacing is the sampling delay of the freehand stroke.
 */
public class PencilStyle {
	/**
	 * This is a transparency percent, so the default 0 draws fully opaque. Nothing here keeps it
	 * within 0 to 100.
	 */
	private static int opacity = 0;
	private static double lineWidth = 1;
	private static Color borderColor = Color.black;
	/**
	 * Starts at 1000, the same default as DocumentDefaults.pointSpacing, and the setter accepts
	 * any int.
	 */
	private static int pointSpacing = 1000;
	private static boolean smoothed = true;
	private static boolean enabled = true;

	public static int MODE_NONE = 0;
	public static int MODE_SOLID = 1;
	/**
	 * mode copies MODE_NONE's value, 0, once when the class initializes. Later assignments to the
	 * public, non-final MODE_NONE do not affect it.
	 */
	private static int mode = MODE_NONE;

	public static int getOpacity() {
		return opacity;
	}

	public static void setOpacity(int opacity) {
		PencilStyle.opacity = opacity;
	}

	public static double getLineWidth() {
		return lineWidth;
	}

	public static void setLineWidth(double lineWidth) {
		PencilStyle.lineWidth = lineWidth;
	}

	public static Color getBorderColor() {
		return borderColor;
	}

	public static void setBorderColor(Color borderColor) {
		PencilStyle.borderColor = borderColor;
	}

	public static int getPointSpacing() {
		return pointSpacing;
	}

	public static void setPointSpacing(int pointSpacing) {
		PencilStyle.pointSpacing = pointSpacing;
	}

	public static boolean isSmoothed() {
		return smoothed;
	}

	public static void setSmoothed(boolean smoothed) {
		PencilStyle.smoothed = smoothed;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		PencilStyle.enabled = enabled;
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int mode) {
		PencilStyle.mode = mode;
	}
}
