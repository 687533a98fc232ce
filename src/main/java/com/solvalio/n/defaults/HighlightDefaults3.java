/*
 * Keeps static defaults for color, opacity level, size and a mode, and applyTo copies the
 * opacity-derived border width and the color onto a sound annotation.
 */
package com.solvalio.n.defaults;

import com.solvalio.pdf.annotations.SoundAnnotation;

import java.awt.Color;
import java.awt.Dimension;

public class HighlightDefaults3 {	
	private static int opacityLevel = 0;
	private static Color color = Color.yellow;
	/**
	 * Starts at -1 by -1 until setSize replaces it.
	 */
	private static Dimension size = new Dimension (-1,-1);
	
	public static int MODE_OFF = 0;
	public static int MODE_LEGACY = 1;
	public static int MODE_DEFAULT = 2;
	
	private static int mode = MODE_OFF;
	
	/**
	 * Border width is (100 - opacity level) / 100, so level 50 gives 0.5.
	 */
	public static void applyTo(SoundAnnotation ann) {
		ann.setBorderLineWidth((100f - getOpacityLevel()) / 100f);
		ann.setColor(getColor());
	}

	public static Color getColor() {
		return color;
	}

	public static void setColor(Color color) {
		HighlightDefaults3.color = color;
	}
	
	/**
	 * True only for MODE_LEGACY; MODE_DEFAULT reads as false.
	 */
	@Deprecated
	public static boolean isLegacyMode() {
		if (mode == MODE_LEGACY) return true;
		return false;
	}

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
		HighlightDefaults3.mode = mode;
	}
	
	public static Dimension getSize(){
		return size;
	}
	
	public static void setSize(Dimension size){
		HighlightDefaults3.size = size;
	}

	public static int getOpacityLevel() {
		return opacityLevel;
	}

	public static void setOpacityLevel(int level) {
		HighlightDefaults3.opacityLevel = level;
	}
}
