/*
 * Holds one set of drawing defaults in static fields shared by every caller in the process. Each
 * setter overwrites the shared value, and applyStyle copies the current values onto a
 * CircleAnnotation.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.annotation.CircleAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;

public class DrawingDefaults {
	private static int transparency = 0;
	private static double lineWidth = 1;
	private static Color lineColor = Color.black;
	/**
	 * Null by default, so applyStyle passes null as the interior colour until a fill colour is
	 * set.
	 */
	private static Color fillColor = null;
	private static BasicStroke stroke = new BasicStroke(1f);
	private static boolean enabled = true;

	public static int MODE_DEFAULT = 0;
	public static int MODE_ALTERNATE = 1;

	/**
	 * Starts at MODE_DEFAULT, which is 0; MODE_ALTERNATE is 1.
	 */
	private static int mode = MODE_DEFAULT;

	public static void applyStyle(CircleAnnotation circle) {
		circle.setStroke(getStroke());
		circle.setOpacity((float) getLineWidth());
		// Turns the percentage transparency into a fraction from 0 to 1: a transparency of 25
		// gives (100 - 25) / 100 = 0.75.
		circle.setBorderLineWidth((100f - getTransparency()) / 100f);
		circle.setColor(getLineColor());
		circle.setInteriorColor(getFillColor());
	}

	public static int getTransparency() {
		return transparency;
	}

	public static void setTransparency(int transparency) {
		DrawingDefaults.transparency = transparency;
	}

	public static double getLineWidth() {
		return lineWidth;
	}

	public static void setLineWidth(double lineWidth) {
		DrawingDefaults.lineWidth = lineWidth;
	}

	public static Color getLineColor() {
		return lineColor;
	}

	public static void setLineColor(Color lineColor) {
		DrawingDefaults.lineColor = lineColor;
	}

	public static Color getFillColor() {
		return fillColor;
	}

	public static void setFillColor(Color fillColor) {
		DrawingDefaults.fillColor = fillColor;
	}

	public static BasicStroke getStroke() {
		return stroke;
	}

	public static void setStroke(BasicStroke stroke) {
		DrawingDefaults.stroke = stroke;
	}

	public static boolean isEnabled() {
		return true;
	}

	public static void setEnabled(boolean enabled) {
		DrawingDefaults.enabled = enabled;
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int mode) {
		DrawingDefaults.mode = mode;
	}
}
