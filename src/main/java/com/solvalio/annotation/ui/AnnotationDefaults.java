package com.solvalio.annotation.ui;

import java.awt.BasicStroke;
import java.awt.Color;

import com.solvalio.pdf.annotations.EditableComment;

/**
 * Shared default properties for shape annotations.
 */
public class AnnotationDefaults {
	/**
	 * The opacity property of all shape annotations
	 */
	private static int opacity = 0;

	/**
	 * The start arrow property for line/shape annotations
	 */
	private static String startArrow = "None";
	
	/**
	 * The end arrow property for line/shape annotations
	 */
	private static String endArrow = "ClosedArrow";

	/**
	 * The drawn color property of all shape annotations
	 */
	private static Color borderColor = Color.black;
	
	/**
	 * The fill color property of all shape annotations
	 */
	private static Color fillColor = Color.black;
	
	/**
	 * The line width property of all shape annotations
	 */
	private static double lineWidth = 1.0;

	/**
	 * The stroke property of all shape annotations
	 */
	private static BasicStroke stroke = new BasicStroke ((float)1);
	
	/**
	 * The stored enabled flag.
	 */
	private static boolean enabled = true;
	
	/**
	 * Values for the flags field. ARROW_NONE, which is 0, is the default.
	 */
	public static int ARROW_NONE = 0;
	public static int ARROW_DEFAULT = 1;
	
	/**
	 * The properties flags to be used for the annotation.
	 * @see #getFlags()
	 */
	private static int flags = ARROW_NONE;

	/**
	 * Copies the default annotation properties into the passed in annotation
	 * @param annotation The annotation whose properties will be changed to the defaults.
	 */
	public static void applyTo (EditableComment annotation) {
		// The stored value acts as a transparency percentage: 25 gives opacity 0.75, and 0 gives
		// fully opaque.
		annotation.setBorderLineWidth((100 - AnnotationDefaults.getOpacity()) / 100.0f);
		annotation.setStroke(AnnotationDefaults.getStroke());
		annotation.setOpacity(AnnotationDefaults.getLineWidth());
		annotation.setStrokeColor(AnnotationDefaults.getBorderColor());
		annotation.setFillColor(AnnotationDefaults.getFillColor());
		annotation.setEndArrowName (AnnotationDefaults.getStartArrow());
		annotation.setStartArrowName (AnnotationDefaults.getEndArrow());
	}

	/**
	 * @see #opacity
	 */
	public static int getOpacity() {
		return opacity;
	}

	/**
	 * @see #opacity
	 */
	public static void setOpacity(int opacity) {
		AnnotationDefaults.opacity = opacity;
	}

	/**
	 * @see #startArrow
	 */
	public static String getStartArrow() {
		return startArrow;
	}

	/**
	 * @see #startArrow
	 */
	public static void setStartArrow(String arrow) {
		startArrow = arrow;
	}

	/**
	 * @see #endArrow
	 */
	public static String getEndArrow() {
		return endArrow;
	}

	/**
	 * @see #endArrow
	 */
	public static void setEndArrow(String arrow) {
		endArrow = arrow;
	}

	/**
	 * @see #borderColor
	 */
	public static Color getBorderColor() {
		return borderColor;
	}

	/**
	 * @see #borderColor
	 */
	public static void setBorderColor(Color borderColor) {
		AnnotationDefaults.borderColor = borderColor;
	}

	/**
	 * @see #fillColor
	 */
	public static Color getFillColor() {
		return fillColor;
	}

	/**
	 * @see #fillColor
	 */
	public static void setFillColor(Color fillColor) {
		AnnotationDefaults.fillColor = fillColor;
	}

	/**
	 * @see #lineWidth
	 */
	public static double getLineWidth() {
		return lineWidth;
	}

	/**
	 * @see #lineWidth
	 */
	public static void setLineWidth(double lineWidth) {
		AnnotationDefaults.lineWidth = lineWidth;
	}

	/**
	 * @see #stroke
	 */
	public static BasicStroke getStroke() {
		return stroke;
	}

	/**
	 * @see #stroke
	 */
	public static void setStroke(BasicStroke stroke) {
		AnnotationDefaults.stroke = stroke;
	}

	/**
	 * Always reports enabled, regardless of the stored flag.
	 */
	public static boolean isEnabled() {
		return true;
	}

	/**
	 * @see #enabled
	 */
	public static void setEnabled(boolean enabled) {
		AnnotationDefaults.enabled = enabled;
	}

    /**
     * Returns whatever was last set. It starts as ARROW_NONE.
     */
    public static int getFlags() {
        return flags;
    }

    public static void setFlags(int flags) {
        AnnotationDefaults.flags = flags;
    }

}
