/*
 * Stores static defaults for editable comments, shared process-wide, and applyTo pushes them onto
 * one comment through a fixed set of setter calls. Several values go to setters with other names:
 * the line width feeds setOpacity, the font name becomes the end-arrow name and the alt text
 * becomes the start-arrow name. The mode follows the same off, legacy and default scheme as the
 * other defaults classes.
 */
package com.solvalio.n.defaults;

import com.solvalio.pdf.annotations.EditableComment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

public class TextDefaults2 {
	
	private static int opacityLevel = 0;
	private static String fontName = "None";
	private static String altText = "None";
	private static Color textColor = Color.BLACK;
	/**
	 * Starts as null and is passed to setFillColor unchanged until a caller sets a color.
	 */
	private static Color fillColor = null;
	private static double lineWidth  = 1.0;
	private static BasicStroke strokeStyle = new BasicStroke(1f); 
	private static boolean enabled = true;
	private static Dimension size = new Dimension(50, 3);
	
	public static int MODE_OFF = 0;
	public static int MODE_LEGACY = 1;
	public static int MODE_DEFAULT = 2;
	
	private static int mode = MODE_OFF;
	
	/**
	 * Border width comes from (100 - opacity level) / 100, so the default level 0 yields 1.0; the
	 * line width is narrowed from double to float for setOpacity.
	 */
	public static void applyTo(EditableComment ann) {
		ann.setBorderLineWidth((100f - getOpacityLevel()) / 100f);
		ann.setStroke(getStrokeStyle());
		ann.setOpacity((float) getLineWidth());
		ann.setColor(getTextColor());
		ann.setFillColor(getFillColor());
		ann.setEndArrowName(getFontName());
		ann.setStartArrowName(getAltText());
	}
	
	public static int getOpacityLevel() {
		return opacityLevel;
	}
	
	public static void setOpacityLevel(int level){
		TextDefaults2.opacityLevel = level;
	}

	public static String getFontName() {
		return fontName;
	}

	public static void setFontName(String fontName) {
		TextDefaults2.fontName = fontName;
	}

	public static String getAltText() {
		return altText;
	}

	public static void setAltText(String altText) {
		TextDefaults2.altText = altText;
	}

	public static Color getTextColor() {
		return textColor;
	}

	public static void setTextColor(Color textColor) {
		TextDefaults2.textColor = textColor;
	}

	public static Color getFillColor() {
		return fillColor;
	}

	public static void setFillColor(Color fillColor) {
		TextDefaults2.fillColor = fillColor;
	}

	public static double getLineWidth() {
		return lineWidth;
	}

	public static void setLineWidth(double lineWidth) {
		TextDefaults2.lineWidth = lineWidth;
	}

	public static BasicStroke getStrokeStyle() {
		return strokeStyle;
	}

	public static void setStrokeStyle(BasicStroke strokeStyle) {
		TextDefaults2.strokeStyle = strokeStyle;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		TextDefaults2.enabled = enabled;
	}

	@Deprecated
	public static boolean isLegacyMode() {
		if (mode == MODE_LEGACY) return true;
		return false;
	}

	/**
	 * Passing false sets MODE_OFF even when the mode was MODE_DEFAULT.
	 */
	@Deprecated
	public static void setLegacyMode(boolean legacyMode) {
		if (legacyMode)
			mode = MODE_LEGACY;
		else 
			mode = MODE_OFF;
	}
	
	public static int getMode() {
		return mode;
	}

	public static void setMode(int mode) {
		TextDefaults2.mode = mode;
	}
	
	/**
	 * The returned Dimension is the shared instance, so mutating it changes the default.
	 */
	public static Dimension getSize(){
		return size;
	}
	
	public static void setSize(Dimension size){
		TextDefaults2.size = size;
	}
}
