package com.solvalio.n.defaults;

import com.solvalio.pdf.annotation.SquareAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Highlight defaults for square annotations. The zero stroke and the 50 percent transparency give
 * a yellow fill with no border width.
 */
public class HighlightDefaults {
	/**
	 * This starts at 50, unlike the other classes, so apply sets an opacity of 0.5.
	 */
	private static int opacity = 50;

	/**
	 * A width of 0 matches the zero-width stroke below, and both are applied.
	 */
	private static double lineWidth = 0;

	private static Color color = Color.black;

	private static Color fillColor = Color.yellow;

	private static BasicStroke stroke = new BasicStroke(0);

	/**
	 * Not used by apply.
	 */
	private static boolean dashed = false;

	private static Dimension size = new Dimension(50, 50);

	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_DASH = 2;
	private static int mode = MODE_OFF;

	public static void apply(SquareAnnotation square) {
		square.setStroke(getStroke());
		// The annotation keeps the opacity (CA) under setOpacity and the border width under
		// setBorderLineWidth (PdfAnnotation).
		square.setBorderLineWidth(getLineWidth());
		// For example, 50 gives (100 - 50) / 100 = 0.5.
		square.setOpacity((100f - getOpacity()) / 100f);
		square.setColor(getColor());
		square.setFillColor(getFillColor());
	}

	/**
	 * @return the opacity
	 */
	public static int getOpacity() {
		return HighlightDefaults.opacity;
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public static void setOpacity(int opacity) {
		HighlightDefaults.opacity = opacity;
	}

	/**
	 * @return the lineWidth
	 */
	public static double getLineWidth() {
		return HighlightDefaults.lineWidth;
	}

	/**
	 * @param lineWidth
	 *            the lineWidth to set
	 */
	public static void setLineWidth(double lineWidth) {
		HighlightDefaults.lineWidth = lineWidth;
	}

	/**
	 * @return the color
	 */
	public static Color getColor() {
		return HighlightDefaults.color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public static void setColor(Color color) {
		HighlightDefaults.color = color;
	}

	/**
	 * @return the fillColor
	 */
	public static Color getFillColor() {
		return HighlightDefaults.fillColor;
	}

	/**
	 * @param fillColor
	 *            the fillColor to set
	 */
	public static void setFillColor(Color fillColor) {
		HighlightDefaults.fillColor = fillColor;
	}

	/**
	 * @return the stroke
	 */
	public static BasicStroke getStroke() {
		return HighlightDefaults.stroke;
	}

	/**
	 * @param stroke
	 *            the stroke to set
	 */
	public static void setStroke(BasicStroke stroke) {
		HighlightDefaults.stroke = stroke;
	}

	/**
	 * @return the dashed
	 */
	public static boolean isDashed() {
		return HighlightDefaults.dashed;
	}

	/**
	 * @param dashed
	 *            the dashed to set
	 */
	public static void setDashed(boolean dashed) {
		HighlightDefaults.dashed = dashed;
	}

	@Deprecated
	public static boolean isModeOn() {
		// Only MODE_ON is treated as on.
		return mode == MODE_ON ? true : false;
	}

	@Deprecated
	public static void setModeOn(boolean modeOn) {
		// Passing false overwrites the dash mode with MODE_OFF.
		mode = modeOn ? MODE_ON : MODE_OFF;
	}

	/**
	 * @return off, on, or dash from MODE_ fields
	 */
	public static int getMode() {
		return mode;
	}

	/**
	 * @param value
	 *            off, on, or dash from MODE_ fields
	 */
	public static void setMode(int value) {
		mode = value;
	}

	public static Dimension getSize() {
		// Returns the shared instance, so changes made to it persist for all callers.
		return size;
	}

	public static void setSize(Dimension size) {
		HighlightDefaults.size = size;
	}
}
