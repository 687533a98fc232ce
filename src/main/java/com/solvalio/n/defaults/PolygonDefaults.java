package com.solvalio.n.defaults;

import com.solvalio.pdf.annotation.PolygonAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Polygon defaults. Here the MODE_ constants are final, and the stored mode uses the separate
 * LEGACY_ values.
 */
public class PolygonDefaults {

	public static final int MODE_OFF = 0;

	public static final int MODE_ON = 1;

	public static final int MODE_DASH = 2;

	private static int opacity = 0;

	private static double lineWidth = 1;

	private static Color color = Color.red;

	/**
	 * A null fill color means apply passes null to setFillColor.
	 */
	private static Color fillColor = null;

	private static BasicStroke stroke = new BasicStroke(1);

	/**
	 * The filled flag is not read by apply. The fill comes only from fillColor.
	 */
	private static boolean filled = true;

	private static Dimension size = new Dimension(50, 50);

	private static int rotation = 0;

	private static boolean visible = true;

	public static int LEGACY_MODE_OFF = 0;

	public static int LEGACY_MODE_ON = 1;

	public static int LEGACY_MODE_DASH = 2;

	/**
	 * Starts at LEGACY_MODE_OFF. The value equals MODE_OFF, but the two sets of constants are
	 * separate fields.
	 */
	private static int mode = LEGACY_MODE_OFF;

	/**
	 * Rotation, size, visibility and the filled flag are not applied here.
	 */
	public static void apply(PolygonAnnotation comment) {
		comment.setStroke(getStroke());
		// The annotation keeps the opacity (CA) under setOpacity and the border width under
		// setBorderLineWidth (PdfAnnotation).
		comment.setBorderLineWidth(getLineWidth());
		// Turns the transparency percentage into a fraction. For example, 40 gives 0.6.
		comment.setOpacity((100f - getOpacity()) / 100f);
		comment.setColor(getColor());
		comment.setFillColor(getFillColor());
	}

	/**
	 * @return the opacity
	 */
	public static int getOpacity() {
		return PolygonDefaults.opacity;
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public static void setOpacity(int opacity) {
		PolygonDefaults.opacity = opacity;
	}

	/**
	 * @return the lineWidth
	 */
	public static double getLineWidth() {
		return PolygonDefaults.lineWidth;
	}

	/**
	 * @param lineWidth
	 *            the lineWidth to set
	 */
	public static void setLineWidth(double lineWidth) {
		PolygonDefaults.lineWidth = lineWidth;
	}

	/**
	 * @return the color
	 */
	public static Color getColor() {
		return PolygonDefaults.color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public static void setColor(Color color) {
		PolygonDefaults.color = color;
	}

	/**
	 * @return the fillColor
	 */
	public static Color getFillColor() {
		return PolygonDefaults.fillColor;
	}

	/**
	 * @param fillColor
	 *            the fillColor to set
	 */
	public static void setFillColor(Color fillColor) {
		PolygonDefaults.fillColor = fillColor;
	}

	/**
	 * @return the stroke
	 */
	public static BasicStroke getStroke() {
		return PolygonDefaults.stroke;
	}

	/**
	 * @param stroke
	 *            the stroke to set
	 */
	public static void setStroke(BasicStroke stroke) {
		PolygonDefaults.stroke = stroke;
	}

	/**
	 * @return the filled
	 */
	public static boolean isFilled() {
		return PolygonDefaults.filled;
	}

	/**
	 * @param filled
	 *            the filled to set
	 */
	public static void setFilled(boolean filled) {
		PolygonDefaults.filled = filled;
	}

	@Deprecated
	public static boolean isModeOn() {
		// Only LEGACY_MODE_ON counts as on, so the dash mode reads as off.
		return mode == LEGACY_MODE_ON ? true : false;
	}

	@Deprecated
	public static void setModeOn(boolean modeOn) {
		mode = modeOn ? LEGACY_MODE_ON : LEGACY_MODE_OFF;
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int modeFlag) {
		// The flag is stored as given. No check ties it to either set of constants.
		mode = modeFlag;
	}

	public static Dimension getSize() {
		// Returns the shared mutable Dimension, not a copy.
		return size;
	}

	public static void setSize(Dimension size) {
		PolygonDefaults.size = size;
	}

	/**
	 * @return the rotation
	 */
	public static int getRotation() {
		return rotation;
	}

	/**
	 * @param rotation
	 *            the rotation to set
	 */
	public static void setRotation(int rotation) {
		PolygonDefaults.rotation = rotation;
	}

	/**
	 * @return the visible
	 */
	public static boolean isVisible() {
		return PolygonDefaults.visible;
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public static void setVisible(boolean visible) {
		PolygonDefaults.visible = visible;
	}

}
