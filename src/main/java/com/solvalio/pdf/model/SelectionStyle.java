package com.solvalio.pdf.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * How the outline of a selected annotation is drawn: the stroke and the color, shared by all
 * annotation views and changeable by the application.
 */
public class SelectionStyle {

	/**
	 * These fields are static and shared, so a setter changes every annotation view. The setters
	 * store null as given.
	 */
	private static Stroke stroke = new BasicStroke(1f);
	/** The selection color of the annotation boxes. */
	private static Color color = new Color(120, 160, 215);

	public static Stroke getStroke() {
		return stroke;
	}

	public static void setStroke(Stroke s) {
		stroke = s;
	}

	public static Color getColor() {
		return color;
	}

	public static void setColor(Color c) {
		color = c;
	}
}
