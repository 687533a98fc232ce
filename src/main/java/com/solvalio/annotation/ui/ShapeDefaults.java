/*
 * Holds process-wide default stroke, colour and line settings for shape comments in static fields,
 * and applyDefaults pushes them onto a FileComment. Setters only store values, so all callers
 * share the same defaults. fillColor starts as null, so by default applyDefaults passes a null
 * fill colour.
 */
package com.solvalio.annotation.ui;

import java.awt.BasicStroke;
import java.awt.Color;

import com.solvalio.pdf.annotations.FileComment;

public class ShapeDefaults {

	private static int lineWidth = 0;
	private static double opacity = 1.0;
	private static Color strokeColor = Color.black;
	private static Color fillColor = null;
	/**
	 * The same BasicStroke instance goes to every comment through applyDefaults. BasicStroke is
	 * immutable, so sharing it cannot leak changes between comments.
	 */
	private static BasicStroke stroke = new BasicStroke();
	private static boolean dashed = true;

	/**
	 * These are public, non-final cap codes. lineCap copies the value of capButt when the class
	 * loads, so later reassignment of capButt does not affect it.
	 */
	public static int capButt = 0;
	public static int capRound = 1;

	private static int lineCap = capButt;

	public static void applyDefaults(FileComment comment) {
		comment.setStroke(getStroke());
		comment.setBorderLineWidth(getOpacity());
		comment.setOpacity((100 - getLineWidth()) / 100f);
		comment.setStrokeColor(getStrokeColor());
		comment.setFillColor(getFillColor());
	}

	public static int getLineWidth() {
		return lineWidth;
	}

	public static void setLineWidth(int lineWidth) {
		ShapeDefaults.lineWidth = lineWidth;
	}

	public static double getOpacity() {
		return opacity;
	}

	public static void setOpacity(double d) {
		ShapeDefaults.opacity = d;
	}

	public static Color getStrokeColor() {
		return strokeColor;
	}

	public static void setStrokeColor(Color strokeColor) {
		ShapeDefaults.strokeColor = strokeColor;
	}

	public static Color getFillColor() {
		return fillColor;
	}

	public static void setFillColor(Color fillColor) {
		ShapeDefaults.fillColor = fillColor;
	}

	public static BasicStroke getStroke() {
		return stroke;
	}

	public static void setStroke(BasicStroke stroke) {
		ShapeDefaults.stroke = stroke;
	}

	public static boolean isAvailable() {
		return true;
	}

	public static void setDashed(boolean dashed) {
		ShapeDefaults.dashed = dashed;
	}

	public static int getLineCap() {
		return lineCap;
	}

	public static void setLineCap(int lineCap) {
		ShapeDefaults.lineCap = lineCap;
	}
}
