package com.solvalio.annotation.ui;

import java.awt.BasicStroke;
import java.awt.Color;

import com.solvalio.pdf.annotations.PolyLineAnnotation;

/**
 * Static, process-wide defaults for new polyline annotations; a setter affects every later call to
 * applyTo.
 */
public class DimensionDefaults {	
	private static int opacityPercent = 0;
	private static double lineWidth = 1;
	private static Color strokeColor = Color.black;
	private static BasicStroke stroke = new BasicStroke(1);
	private static boolean dashed = true;
	private static String fontName = "None";
	private static String fontFamily = "None";
	public static int ROTATION_DEFAULT = 0;
	public static int FAMILY_DEFAULT = 1;
	
	/**
	 * Copied from ROTATION_DEFAULT when the class loads; later writes to that public field do not
	 * change it.
	 */
	private static int rotation = ROTATION_DEFAULT;

	public static void applyTo(PolyLineAnnotation polyline) {
		polyline.setStroke(getStroke());
		polyline.setLineWidth((float) getLineWidth());
		// opacityPercent holds transparency, so 0 gives opacity 1.0 and 25 gives 0.75.
		polyline.setOpacity((100 - getOpacityPercent()) / 100f);
		polyline.setColor(getStrokeColor());
		// fontName and fontFamily supply the head and tail styles by name.
		polyline.setHeadStyleByName(getFontName());
		polyline.setTailStyleByName(getFontFamily());
	}
	
	public static int getOpacityPercent() {
		return opacityPercent;
	}

	public static void setOpacityPercent(int opacityPercent) {
		DimensionDefaults.opacityPercent = opacityPercent;
	}

	public static double getLineWidth() {
		return lineWidth;
	}

	public static void setLineWidth(double lineWidth) {
		DimensionDefaults.lineWidth = lineWidth;
	}

	public static Color getStrokeColor() {
		return strokeColor;
	}

	public static void setStrokeColor(Color strokeColor) {
		DimensionDefaults.strokeColor = strokeColor;
	}

	public static BasicStroke getStroke() {
		return stroke;
	}

	public static void setStroke(BasicStroke stroke) {
		DimensionDefaults.stroke = stroke;
	}
	
	public static boolean isDashed() {
		return true;
	}

	public static void setDashed(boolean dashed) {
		DimensionDefaults.dashed = dashed;
	}
	
	public static int getRotation() {
		return rotation;
	}

	public static void setRotation(int rotation) {
		DimensionDefaults.rotation = rotation;
	}

	public static String getFontName() {
		return fontName;
	}

	public static void setFontName(String fontName) {
		DimensionDefaults.fontName = fontName;
	}

	public static String getFontFamily() {
		return fontFamily;
	}

	public static void setFontFamily(String fontFamily) {
		DimensionDefaults.fontFamily = fontFamily;
	}

}
