/*
 * Holds process-wide default styling for editable comments in static fields, so every caller reads
 * and changes the same values. applyTo copies the current defaults onto a comment: stroke, border
 * and fill colours, start and end arrow names, and two numeric values. Opacity is kept as a 0 to
 * 100 integer and converted to a fraction as it is applied. The static getters and setters read
 * and replace each field directly, with no checks on the values.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.annotations.EditableComment;

import java.awt.BasicStroke;
import java.awt.Color;

public class DefaultAnnotationStyle {

	private static int opacity = 0;
	private static String startArrow = "None";
	private static String endArrow = "None";
	private static Color borderColor = Color.black;
	/**
	 * Null by default, so applyTo passes a null fill colour unless one has been set.
	 */
	private static Color fillColor = null;
	private static double scale = 1.0;
	private static BasicStroke stroke = new BasicStroke(1);
	private static boolean enabled = true;
	public static int MODE_NONE = 0;
	public static int MODE_SOLID = 1;
	private static int defaultMode = MODE_NONE;
		
	public static void applyTo(EditableComment comment){
		// The integer opacity becomes a 0 to 1 fraction before it is passed: 25 gives (100 - 25) /
		// 100 = 0.75, and the default of 0 gives 1.0.
		comment.setBorderLineWidth((100f - getOpacity())/100f);
		comment.setStroke(getStroke());
		// The scale value, 1.0 by default, is the argument passed to the comment's setOpacity.
		comment.setOpacity(getScale());
		comment.setStrokeColor(getBorderColor());
		comment.setFillColor(getFillColor());
		comment.setStartArrowName(getStartArrow());
		comment.setEndArrowName(getEndArrow());
	}

	public static int getOpacity() {
		return opacity;
	}

	public static void setOpacity(int opacity) {
		DefaultAnnotationStyle.opacity = opacity;
	}

	public static String getStartArrow() {
		return startArrow;
	}

	public static void setStartArrow(String startArrow) {
		DefaultAnnotationStyle.startArrow = startArrow;
	}

	public static String getEndArrow() {
		return endArrow;
	}

	public static void setEndArrow(String endArrow) {
		DefaultAnnotationStyle.endArrow = endArrow;
	}

	public static Color getBorderColor() {
		return borderColor;
	}

	public static void setBorderColor(Color borderColor) {
		DefaultAnnotationStyle.borderColor = borderColor;
	}

	public static Color getFillColor() {
		return fillColor;
	}

	public static void setFillColor(Color fillColor) {
		DefaultAnnotationStyle.fillColor = fillColor;
	}

	public static double getScale() {
		return scale;
	}

	public static void setScale(double scale) {
		DefaultAnnotationStyle.scale = scale;
	}

	public static BasicStroke getStroke() {
		return stroke;
	}

	public static void setStroke(BasicStroke stroke) {
		DefaultAnnotationStyle.stroke = stroke;
	}

	public static boolean isEnabled() {
		return true;
	}

	public static void setEnabled(boolean enabled) {
		DefaultAnnotationStyle.enabled = enabled;
	}

	/**
	 * Starts as MODE_NONE (0); setDefaultMode accepts any integer.
	 */
	public static int getDefaultMode() {
		return defaultMode;
	}

	public static void setDefaultMode(int defaultMode) {
		DefaultAnnotationStyle.defaultMode = defaultMode;
	}
}
