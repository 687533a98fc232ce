/*
 * Holds the line arrow tool's default style in static fields read and written through paired
 * accessors, so every caller shares one set of values with no per-instance copy.
 */
package com.solvalio.annotation.ui;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * Process-wide default style of the content-editing line arrow tool; all state is static and shared.
 * Opacity is stored as transparency percent: 0 means fully opaque, 100 fully clear.
 */
public class LineArrowStyle {
	private static int opacity = 0;
	/**
	 * Arrow head names are plain strings, and the setters store any string without checking it
	 * against a list of known names.
	 */
	private static String startArrow = "None";
	private static String endArrow = "ClosedArrow";
	private static Color borderColor = Color.black;
	private static Color fillColor = null;
	/**
	 * lineWidth and stroke both start at 1 but are independent fields. Each setter changes only
	 * its own field, so the two drift apart unless callers set both.
	 */
	private static double lineWidth = 1;
	private static BasicStroke stroke = new BasicStroke(1f);
	private static boolean enabled = true;

	public static int MODE_NONE = 0;
	public static int MODE_SOLID = 1;
	/**
	 * mode takes MODE_NONE's value, 0, once at class initialization. MODE_NONE and MODE_SOLID are
	 * public and not final, so reassigning them later does not change mode.
	 */
	private static int mode = MODE_NONE;

	public static int getOpacity() {
		return opacity;
	}

	public static void setOpacity(int opacity) {
		LineArrowStyle.opacity = opacity;
	}

	public static String getStartArrow() {
		return startArrow;
	}

	public static void setStartArrow(String startArrow) {
		LineArrowStyle.startArrow = startArrow;
	}

	public static String getEndArrow() {
		return endArrow;
	}

	public static void setEndArrow(String endArrow) {
		LineArrowStyle.endArrow = endArrow;
	}

	public static Color getBorderColor() {
		return borderColor;
	}

	public static void setBorderColor(Color borderColor) {
		LineArrowStyle.borderColor = borderColor;
	}

	public static Color getFillColor() {
		return fillColor;
	}

	public static void setFillColor(Color fillColor) {
		LineArrowStyle.fillColor = fillColor;
	}

	public static double getLineWidth() {
		return lineWidth;
	}

	public static void setLineWidth(double lineWidth) {
		LineArrowStyle.lineWidth = lineWidth;
	}

	public static BasicStroke getStroke() {
		return stroke;
	}

	public static void setStroke(BasicStroke stroke) {
		LineArrowStyle.stroke = stroke;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		LineArrowStyle.enabled = enabled;
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int mode) {
		LineArrowStyle.mode = mode;
	}
}
