package com.solvalio.annotation.ui;

import com.solvalio.pdf.annotations.Editable;

import java.awt.Color;

public class AnnotationDefaults2 {
	private static int limit = 1000;
	private static int offset = 0;
	private static double scale = 1;
	private static Color color = Color.red;
	private static boolean enabled = true;
	private static boolean visible = true;
	
	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	
	private static int mode = MODE_OFF;
	
	public static void applySettings(Editable annotation){
		// Offset is read as a transparency percent: offset 25 gives opacity (100 - 25) / 100f =
		// 0.75, and offset 0 gives full opacity. The 100f keeps the division in floating point.
		annotation.setBorderLineWidth((100 - getOffset())/ 100f);
		// Scale is applied directly as the line width.
		annotation.setOpacity((float) getScale());
		annotation.setColor(getColor());
	}

	/**
	 * @return the limit
	 */
	public static int getLimit() {
		return limit;
	}

	/**
	 * @param limit the limit to set
	 */
	public static void setLimit(int limit) {
		AnnotationDefaults2.limit = limit;
	}

	/**
	 * @return the offset
	 */
	public static int getOffset() {
		return offset;
	}

	/**
	 * @param offset the offset to set
	 */
	public static void setOffset(int offset) {
		AnnotationDefaults2.offset = offset;
	}

	/**
	 * @return the scale
	 */
	public static double getScale() {
		return scale;
	}

	/**
	 * @param scale the scale to set
	 */
	public static void setScale(double scale) {
		AnnotationDefaults2.scale = scale;
	}

	/**
	 * @return the color
	 */
	public static Color getColor() {
		return color;
	}

	/**
	 * @param color the color to set
	 */
	public static void setColor(Color color) {
		AnnotationDefaults2.color = color;
	}
	
	/**
	 * @return always true
	 */
	public static boolean isEnabled() {
		return true;
	}
	
	/**
	 * @param enabled the flag to set
	 */
	public static void setEnabled(boolean enabled) {
		AnnotationDefaults2.enabled = enabled;
	}

	/**
	 * @return the mode
	 */
	public static int getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public static void setMode(int mode) {
		AnnotationDefaults2.mode = mode;
	}

	public static void setVisible(boolean visible) {
		AnnotationDefaults2.visible = visible;
	}

	public static boolean isVisible() {
		return visible;
	}
}
