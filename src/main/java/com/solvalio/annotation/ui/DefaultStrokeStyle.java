/*
 * Holds static default styling for file comments, shared by every caller: stroke, scale, integer
 * opacity, border and fill colours, and a default mode. applyTo copies these onto a comment with
 * no arrow settings. The integer opacity is converted to a 0 to 1 fraction as it is applied. The
 * static accessors replace each value directly, with no checks.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.io.ExtendedStroke;

import java.awt.BasicStroke;
import java.awt.Color;

public class DefaultStrokeStyle {
	
	private static int opacity = 0;
	private static double scale = 1.0;
	private static Color borderColor = Color.black;
	private static Color fillColor = null;
	/**
	 * The default stroke is an ExtendedStroke rather than a plain BasicStroke.
	 */
	private static BasicStroke stroke = new ExtendedStroke(1, 2);
	private static boolean enabled = true;
	public static int MODE_NONE = 0;
	public static int MODE_SOLID = 1;
	private static int defaultMode = MODE_NONE;
	
	public static void applyTo(FileComment comment){
		comment.setStroke(getStroke());
		comment.setOpacity(getScale());
		// Example: an opacity of 40 is passed as (100 - 40) / 100 = 0.6; the default of 0 gives
		// 1.0.
		comment.setBorderLineWidth((100f - getOpacity())/100f);
		comment.setStrokeColor(getBorderColor());
		comment.setFillColor(getFillColor());
	}

	public static int getOpacity() {
		return opacity;
	}

	public static void setOpacity(int opacity) {
		DefaultStrokeStyle.opacity = opacity;
	}

	public static double getScale() {
		return scale;
	}

	public static void setScale(double scale) {
		DefaultStrokeStyle.scale = scale;
	}

	public static Color getBorderColor() {
		return borderColor;
	}

	public static void setBorderColor(Color borderColor) {
		DefaultStrokeStyle.borderColor = borderColor;
	}

	public static Color getFillColor() {
		return fillColor;
	}

	public static void setFillColor(Color fillColor) {
		DefaultStrokeStyle.fillColor = fillColor;
	}

	public static BasicStroke getStroke() {
		return stroke;
	}

	public static void setStroke(BasicStroke stroke) {
		DefaultStrokeStyle.stroke = stroke;
	}

	public static boolean isEnabled() {
		return true;
	}

	public static void setEnabled(boolean enabled) {
		DefaultStrokeStyle.enabled = enabled;
	}

	public static int getDefaultMode() {
		return defaultMode;
	}

	public static void setDefaultMode(int defaultMode) {
		DefaultStrokeStyle.defaultMode = defaultMode;
	}
}
