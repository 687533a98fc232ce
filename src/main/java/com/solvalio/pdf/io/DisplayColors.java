/*
 * Holds process-wide display colours as static state: a background and a text painter, each built
 * from an AWT colour's packed RGB value, and two flags that are only stored and read back. The
 * setters replace the painters, so every getter, including the shared Current view, sees the
 * latest value.
 */
package com.solvalio.pdf.io;

import com.solvalio.pdf.content.RgbColor;
import com.solvalio.pdf.content.ShapePainter;

import java.awt.Color;

/**
 * 
 * Centralized Class for Background and Text color.
 *
 */
public class DisplayColors {
	
	/**
	 * The defaults are white background and black text; getRGB packs the alpha into the int as
	 * well.
	 */
	private static ShapePainter backgroundColor = new RgbColor(Color.white.getRGB());
	private static ShapePainter textColor = new RgbColor(Color.black.getRGB());
	/**
	 * Both flags start false and are changed only through their setters.
	 */
	private static boolean forceColors = false;
	private static boolean invertColors = false;
	
	/**
	 * The current display colors as AWT colors, for code that paints with Graphics directly.
	 */
	public static final class Current {
		/**
		 * The only instance is CURRENT, which reads the static fields on every call.
		 */
		private Current() {
		}

		public Color getBackgroundColor() {
			return backgroundColor.getColor();
		}

		public Color getTextColor() {
			return textColor.getColor();
		}
	}

	private static final Current CURRENT = new Current();

	public static Current getInstance() {
		return CURRENT;
	}

	public static void setBackgroundColor(Color backColor) {
		if (backColor == null){
			throw new IllegalArgumentException("null value for background");
		} 
		// A null colour is rejected before this assignment, so the previous painter stays in
		// place.
		backgroundColor = new RgbColor(backColor.getRGB());
	}
	
	public static ShapePainter getBackgroundColor() {
		return backgroundColor;
	}
	
	public static void setTextColor(Color textColorValue) {
		if (textColorValue == null){
			throw new IllegalArgumentException("null value for textColor");
		}
		textColor = new RgbColor(textColorValue.getRGB());
	}

	public static ShapePainter getTextColor() {
		return textColor;
	}

	/** Other names of isForceColors, getTextColor and getBackgroundColor. */
	public static boolean isActive() {
		// Reports the same value as isForceColors.
		return isForceColors();
	}

	public static ShapePainter getForeground() {
		return getTextColor();
	}

	public static ShapePainter getBackground() {
		return getBackgroundColor();
	}

	public static boolean isForceColors() {
		return forceColors;
	}

	public static void setForceColors(boolean forceColors) {
		DisplayColors.forceColors = forceColors;
	}

	public static boolean isInvertColors() {
		return invertColors;
	}

	public static void setInvertColors(boolean invertColors) {
		DisplayColors.invertColors = invertColors;
	}
}
