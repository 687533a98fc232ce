/*
 * Holds static, process-wide settings (size, color, render settings, an enabled flag, a mode and
 * an opacity level), and applyOpacity turns the opacity level into a border line width on a stamp
 * annotation.
 */
package com.solvalio.n.defaults;

import com.solvalio.pdf.annotations.StampAnnotation;
import com.solvalio.pdf.render.RenderSettings;

import java.awt.Color;
import java.awt.Dimension;

public class AnnotationDefaults2 {
	private static int opacityLevel = 0;
	private static boolean enabled = false;
	private static Dimension size = new Dimension(200, 100);
	private static Color color = Color.red;
	private static RenderSettings stroke = new RenderSettings(1, 0.8f);
	
	public static int MODE_OFF = 0;
	public static int MODE_LEGACY = 1;
	public static int MODE_DEFAULT = 2;
	
	private static int mode = MODE_OFF;
	
	/**
	 * Maps level onto (100 - level) / 100, so level 0 gives 1.0 and level 20 gives 0.8; nothing
	 * clamps it, so 150 gives -0.5.
	 */
	public static void applyOpacity(StampAnnotation ann) {
		ann.setBorderLineWidth((100f - getOpacityLevel()) / 100f);
	}

	public static int getOpacityLevel() {
		return opacityLevel;
	}

	public static void setOpacityLevel(int level) {
		AnnotationDefaults2.opacityLevel = level;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		AnnotationDefaults2.enabled = enabled;
	}
	
	@Deprecated
	public static boolean isLegacyMode() {
		if (mode == MODE_LEGACY) return true;
		return false;
	}

	/**
	 * Passing false sets MODE_OFF, so a MODE_DEFAULT set through setMode is lost as well.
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
		AnnotationDefaults2.mode = mode;
	}

	/**
	 * Returns the shared Dimension itself, so changing its fields changes the default for all
	 * callers.
	 */
	public static Dimension getSize() {
		return size;
	}

	public static void setSize(Dimension size) {
		AnnotationDefaults2.size = size;
	}

	public static Color getColor() {
		return color;
	}

	public static void setColor(Color color) {
		AnnotationDefaults2.color = color;
	}
	
	public static void setStroke(RenderSettings r){
		stroke = r;
	}
	
	public static RenderSettings getStroke(){
		return stroke;
	}
}
