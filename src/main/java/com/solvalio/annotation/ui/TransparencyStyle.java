/*
 * Static holder for a transparency percentage, render settings and a mode shared by all callers.
 * applyTransparency stores the opacity fraction as the stamp's border line width, so a
 * transparency of 25 gives 0.75.
 */
package com.solvalio.annotation.ui;

import com.solvalio.pdf.annots.impl.StampAnnotation;
import com.solvalio.pdf.render.RenderSettings;

public class TransparencyStyle {
	private static int transparency = 0;
	private static RenderSettings style = new RenderSettings(1, 0.8f);
	public static int defaultTransparency = 0;
	public static int alternateMode = 1;
	/**
	 * Copies defaultTransparency when the class loads, so later changes to that field do not
	 * affect this value.
	 */
	private static int currentMode = defaultTransparency;
	
	public static void applyTransparency(StampAnnotation stamp) {
		stamp.setBorderLineWidth((100.0f - getTransparency()) / 100.0f);
	}

	public static int getTransparency() {
		return transparency;
	}

	public static void setTransparency(int transparency) {
		TransparencyStyle.transparency = transparency;
	}

	public static int getCurrentMode() {
		return currentMode;
	}

	public static void setCurrentMode(int currentMode) {
		TransparencyStyle.currentMode = currentMode;
	}

	public static void setStyle(RenderSettings style) {
		TransparencyStyle.style = style;
	}

	public static RenderSettings getStyle() {
		return style;
	}
}
