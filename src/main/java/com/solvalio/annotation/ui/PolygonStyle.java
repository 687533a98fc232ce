/*
 * Holds the polygon tool's default style in static fields with paired accessors, so every caller
 * reads and writes one shared set of values.
 */
package com.solvalio.annotation.ui;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * Process-wide default style of the content-editing polygon tool; all state is static and shared.
 * Opacity is stored as transparency percent: 0 means fully opaque, 100 fully clear.
 */
public class PolygonStyle {
	private static int opacity = 0;
	/**
	 * lineWidth and stroke both start at 1 but are independent fields. setLineWidth leaves the
	 * stroke as it was, so callers must change both to keep them in step.
	 */
	private static double lineWidth = 1;
	private static Color borderColor = Color.black;
	/**
	 * Starts null, so readers must handle a null fill until setFillColor runs.
	 */
	private static Color fillColor = null;
	private static BasicStroke stroke = new BasicStroke(1f);
	private static boolean enabled = true;

	public static int MODE_NONE = 0;
	public static int MODE_SOLID = 1;
	/**
	 * Set from MODE_NONE, 0, once at class initialization; later changes to the public MODE_NONE
	 * do not reach it.
	 */
	private static int mode = MODE_NONE;

	public static int getOpacity() {
		return opacity;
	}

	/**
	 * The value is stored without a range check.
	 */
	public static void setOpacity(int opacity) {
		PolygonStyle.opacity = opacity;
	}

	public static double getLineWidth() {
		return lineWidth;
	}

	public static void setLineWidth(double lineWidth) {
		PolygonStyle.lineWidth = lineWidth;
	}

	public static Color getBorderColor() {
		return borderColor;
	}

	public static void setBorderColor(Color borderColor) {
		PolygonStyle.borderColor = borderColor;
	}

	public static Color getFillColor() {
		return fillColor;
	}

	public static void setFillColor(Color fillColor) {
		PolygonStyle.fillColor = fillColor;
	}

	public static BasicStroke getStroke() {
		return stroke;
	}

	public static void setStroke(BasicStroke stroke) {
		PolygonStyle.stroke = stroke;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		PolygonStyle.enabled = enabled;
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int mode) {
		PolygonStyle.mode = mode;
	}
}
