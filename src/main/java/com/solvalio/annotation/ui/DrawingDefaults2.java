/*
 * Keeps one shared set of shape style defaults in static fields that any caller can read or
 * replace through the paired getters and setters, and applyStyle copies the current values onto a
 * square annotation. Because the state is static, a change made by one caller is seen by every
 * later applyStyle call.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.annotations.SquareAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * Static store of the style defaults applied to new shape annotations.
 */
public class DrawingDefaults2 {
	
	/**
	 * Percentage transparency; applyStyle turns it into a factor, e.g. 25 gives (100 - 25) / 100 =
	 * 0.75, and 0 gives 1.0.
	 */
	private static int transparency = 0;
	private static double strokeScale = 1.0;
	protected static Color strokeColor = Color.black;
	/**
	 * Null by default, and applyStyle passes it on unchanged until a caller sets a colour.
	 */
	private static Color fillColor = null;
	private static BasicStroke stroke = new BasicStroke(1.0f);
	private static boolean supported = true;
	
	/**
	 * Values for blendMode, which starts at MODE_NORMAL.
	 */
	public static int MODE_ALTERNATE = 1;
	public static int MODE_NORMAL = 0;
	
	private static int blendMode = MODE_NORMAL;
	
	/**
	 * Reads each value through its getter at call time, so the annotation gets whatever the
	 * setters last stored, and the stored BasicStroke instance itself is passed in.
	 */
	public static void applyStyle (SquareAnnotation shapeAnnot) {
		shapeAnnot.setStroke(getStroke());
		shapeAnnot.setOpacity(getStrokeScale());
		shapeAnnot.setBorderLineWidth(((100.0f-getTransparency()) / 100.0f));
		shapeAnnot.setStrokeColor(getStrokeColor());
		shapeAnnot.setFillColor(getFillColor());
	}

	public static int getTransparency() {
		return transparency;
	}

	public static void setTransparency(int transparency) {
		DrawingDefaults2.transparency = transparency;
	}

	public static double getStrokeScale() {
		return strokeScale;
	}

	public static void setStrokeScale(double strokeScale) {
		DrawingDefaults2.strokeScale = strokeScale;
	}

	public static Color getStrokeColor() {
		return strokeColor;
	}

	public static void setStrokeColor(Color strokeColor) {
		DrawingDefaults2.strokeColor = strokeColor;
	}

	public static Color getFillColor() {
		return fillColor;
	}

	public static void setFillColor(Color fillColor) {
		DrawingDefaults2.fillColor = fillColor;
	}

	public static BasicStroke getStroke() {
		return stroke;
	}

	public static void setStroke(BasicStroke stroke) {
		DrawingDefaults2.stroke = stroke;
	}

	public static boolean isSupported() {
		// always true; the stored flag is not read
		return true;
	}

	public static void setSupported(boolean supported) {
		DrawingDefaults2.supported = supported;
	}

	public static int getBlendMode() {
		return blendMode;
	}

	public static void setBlendMode(int blendMode) {
		DrawingDefaults2.blendMode = blendMode;
	}
}
