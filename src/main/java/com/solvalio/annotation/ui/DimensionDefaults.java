/*
 * Holds one shared set of static defaults for polyline dimension annotations: stroke, color,
 * opacity percent, line width, arrow style names, a rotation/mode value and a sticky flag. applyTo
 * copies the current values onto a PolyLineAnnotation. Because every field is static, a setter
 * call from any caller changes what the next applyTo call writes.
 */
package com.solvalio.annotation.ui;

import java.awt.BasicStroke;
import java.awt.Color;

import com.solvalio.pdf.annotations.PolyLineAnnotation;

public class DimensionDefaults {	
	private static int opacityPercent = 0;
	private static double lineWidth = 1;
	private static Color strokeColor = Color.black;
	private static BasicStroke stroke = new BasicStroke(1);
	private static boolean dashed = true;
	private static String fontName = "None";
	private static String fontFamily = "None";
	private static boolean enabled = true;
	/**
	 * Public and non-final, so callers can reassign these values.
	 */
	public static int ROTATION_DEFAULT = 0;
	public static int FAMILY_DEFAULT = 1;
	
	/**
	 * Copied once when the class initialises, so a later reassignment of ROTATION_DEFAULT does not
	 * change rotation.
	 */
	private static int rotation = ROTATION_DEFAULT;

	/**
	 * Dereferences polyline directly, so it must not be null; reads each value through its getter
	 * at call time.
	 */
	public static void applyTo(PolyLineAnnotation polyline) {
		polyline.setStroke(getStroke());
		polyline.setOpacity((float) getLineWidth());
		polyline.setBorderLineWidth((100 - getOpacity()) / 100f);
		polyline.setColor(getColor());
		// Arrow styles are passed by name; both default to the string "None" until setStartArrow
		// or setEndArrow changes them.
		polyline.setHeadStyleByName(getStartArrow());
		polyline.setTailStyleByName(getEndArrow());
	}
	
	public static int getOpacity() {
		return opacityPercent;
	}

	public static void setOpacity(int opacityPercent) {
		DimensionDefaults.opacityPercent = opacityPercent;
	}

	public static double getLineWidth() {
		return lineWidth;
	}

	public static void setLineWidth(double lineWidth) {
		DimensionDefaults.lineWidth = lineWidth;
	}

	public static Color getColor() {
		return strokeColor;
	}

	public static void setColor(Color strokeColor) {
		DimensionDefaults.strokeColor = strokeColor;
	}

	public static BasicStroke getStroke() {
		return stroke;
	}

	public static void setStroke(BasicStroke stroke) {
		DimensionDefaults.stroke = stroke;
	}
	
	public static boolean isDashed() {
		return true;
	}

	public static void setDashed(boolean dashed) {
		DimensionDefaults.dashed = dashed;
	}
	
	public static int getRotation() {
		return rotation;
	}

	public static void setRotation(int rotation) {
		DimensionDefaults.rotation = rotation;
	}

	/** The drawing mode (one of the MODE_ values); the same value getRotation reports. */
	public static int getMode() {
		return rotation;
	}

	/**
	 * Writes the same field as setRotation, so whichever of setMode or setRotation runs last
	 * decides both getMode and getRotation.
	 */
	public static void setMode(int mode) {
		DimensionDefaults.rotation = mode;
	}

	/** Whether the tool stays selected after an annotation is drawn. */
	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		DimensionDefaults.enabled = enabled;
	}

	/**
	 * The start arrow name is kept in fontName and the end arrow name in fontFamily.
	 */
	public static String getStartArrow() {
		return fontName;
	}

	public static void setStartArrow(String fontName) {
		DimensionDefaults.fontName = fontName;
	}

	public static String getEndArrow() {
		return fontFamily;
	}

	public static void setEndArrow(String fontFamily) {
		DimensionDefaults.fontFamily = fontFamily;
	}

}
