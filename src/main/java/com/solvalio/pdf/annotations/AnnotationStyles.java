/*
 * Holds a default stroke and colour in static fields shared by every caller. A setter overwrites
 * the value that all later getters return, and passing null stores null.
 */
package com.solvalio.pdf.annotations;

import java.awt.BasicStroke;
import java.awt.Color;

public class AnnotationStyles {
	/**
	 * The stroke is 2 units wide with round caps and joins. Its single-entry dash array means 5
	 * units drawn, then 5 skipped, starting at phase 0.
	 */
	private static BasicStroke defaultStroke = new BasicStroke(2.f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.f, new float[] { 5.f }, 0.f);
	/**
	 * RGB 120,160,215 with alpha 204 of 255, which is 80% opaque.
	 */
	private static Color defaultColor = new Color(120, 160, 215, 204);

	public static void setDefaultStroke(BasicStroke defaultStroke) {
		AnnotationStyles.defaultStroke = defaultStroke;
	}

	public static BasicStroke getDefaultStroke() {
		return defaultStroke;
	}

	public static void setDefaultColor(Color defaultColor) {
		AnnotationStyles.defaultColor = defaultColor;
	}

	public static Color getDefaultColor() {
		return defaultColor;
	}

}
