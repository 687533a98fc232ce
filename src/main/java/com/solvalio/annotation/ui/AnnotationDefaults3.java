/*
 * Keeps one process-wide set of default annotation settings in static fields with plain getters
 * and setters, and copies them onto a free-text annotation in applyDefaults. Because every field
 * is static, a setter called anywhere changes what every later applyDefaults call writes, for all
 * callers.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.annotations.FreeTextAnnotation;


import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Holds static default settings and applies them to an annotation.
 */
public class AnnotationDefaults3 {
	/**
	 * Null until a caller sets it; applyDefaults passes it to the annotation's setColor.
	 */
	private static Color fillColor = null;
	/**
	 * Null until set; applyDefaults passes this value to the annotation's setBorderColor.
	 */
	private static Color textColor = null;
	private static double opacity = 1.0;
	private static Color lineColor = Color.black;
	private static int lineWidth = 0;
	private static int lineEnding = 0;
	private static BasicStroke stroke = new BasicStroke(1.0f);
	private static boolean showBorder = true;
	/**
	 * getSize returns this same Dimension object, so a caller that changes the returned object
	 * changes the default for everyone.
	 */
	private static Dimension size = new Dimension(50, 50);
	private static String fontName = "Courier"; //$NON-NLS-1$
	private static float fontSize = 12;
	/**
	 * Read as a percentage: applyDefaults turns it into (100 - transparency) / 100, so 25 gives
	 * 0.75 and the initial 0 gives 1.0.
	 */
	private static int transparency = 0;
	
	/**
	 * applyDefaults copies lockAspect to the annotation's underline flag and locked to its
	 * strike-through flag.
	 */
	private static boolean locked = false, lockAspect = false;
	
	/**
	 * Values for style; style starts as STYLE_SOLID (0).
	 */
	public static int STYLE_SOLID = 0, STYLE_DASHED = 1;
	private static int style = STYLE_SOLID;

	/**
	 * Writes the settings to the annotation in a fixed order through the getters. The annotation
	 * is also cast to the base Annotation type for the last two flags, so it must be one.
	 */
	public static void applyDefaults(FreeTextAnnotation annotation) {
		annotation.setFont(getFontName(), getFontSize());
		
		annotation.setTextColor(getLineColor());
		
		annotation.setStroke(getStroke());
		
		annotation.setBorderLineWidth(getOpacity());

		annotation.setColor(getFillColor());
		
		annotation.setBorderColor(getTextColor());
		
		annotation.setFontStyle(getLineWidth());
		
		annotation.setAlignment(getLineEnding());
		
		annotation.setBorderLineWidth((100.0f - getTransparency()) / 100.0f);
		
		((com.solvalio.pdf.annotation.Annotation) annotation).setUnderline(lockAspect);
		
		((com.solvalio.pdf.annotation.Annotation) annotation).setStrikeThrough(locked);
	}
	
	public static Color getFillColor() {
		return fillColor;
	}

	public static void setFillColor(Color fillColor) {
		AnnotationDefaults3.fillColor = fillColor;
	}

	public static Color getTextColor() {
		return textColor;
	}

	public static void setTextColor(Color textColor) {
		AnnotationDefaults3.textColor = textColor;
	}

	public static double getOpacity() {
		return opacity;
	}

	public static void setOpacity(double opacity) {
		AnnotationDefaults3.opacity = opacity;
	}

	public static Color getLineColor() {
		return lineColor;
	}

	public static void setLineColor(Color lineColor) {
		AnnotationDefaults3.lineColor = lineColor;
	}

	public static int getLineWidth() {
		return lineWidth;
	}

	public static void setLineWidth(int lineWidth) {
		AnnotationDefaults3.lineWidth = lineWidth;
	}

	public static int getLineEnding() {
		return lineEnding;
	}

	/**
	 * Any value other than 3 or 4, negatives included, is stored unchanged; applyDefaults later
	 * passes the stored value to setAlignment.
	 */
	public static void setLineEnding(int lineEnding) {
		// values 3 and 4 are stored as 0 and 2
		switch (lineEnding) {
		case 3:
			lineEnding = 0;
			break;
		case 4:
			lineEnding = 2;
			break;
		}
		
		AnnotationDefaults3.lineEnding = lineEnding;
	}

	public static BasicStroke getStroke() {
		return stroke;
	}

	public static void setStroke(BasicStroke stroke) {
		AnnotationDefaults3.stroke = stroke;
	}

	/**
	 * Reports true whatever the stored settings are.
	 */
	public static boolean isEnabled() {
		return true;
	}
	
	public static void setShowBorder(boolean showBorder) {
		AnnotationDefaults3.showBorder = showBorder;
	}

	public static int getStyle() {
		return style;
	}

	public static void setStyle(int style) {
		AnnotationDefaults3.style = style;
	}

	public static Dimension getSize() {
		return size;
	}

	public static void setSize(Dimension size) {
		AnnotationDefaults3.size = size;
	}

	public static String getFontName() {
		return fontName;
	}

	public static void setFontName(String fontName) {
		AnnotationDefaults3.fontName = fontName;
	}

	public static float getFontSize() {
		return fontSize;
	}

	public static void setFontSize(float fontSize) {
		AnnotationDefaults3.fontSize = fontSize;
	}

	public static int getTransparency() {
		return transparency;
	}

	public static void setTransparency(int transparency) {
		AnnotationDefaults3.transparency = transparency;
	}

	public static boolean isLocked() {
		return locked;
	}

	public static void setLocked(boolean locked) {
		AnnotationDefaults3.locked = locked;
	}

	public static boolean isLockAspect() {
		return lockAspect;
	}

	public static void setLockAspect(boolean lockAspect) {
		AnnotationDefaults3.lockAspect = lockAspect;
	}
}
