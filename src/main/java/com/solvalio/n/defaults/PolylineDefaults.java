package com.solvalio.n.defaults;

import com.solvalio.pdf.annotation.PolyLineAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Polyline defaults. Unlike LineDefaults, apply sets no arrow styles.
 */
public class PolylineDefaults
{
	private static int opacity = 0;

	private static double lineWidth = 1;

	private static Color color = Color.red;

	private static BasicStroke stroke = new BasicStroke(1);

	/**
	 * Starts as true but is never applied. Only the stroke affects the annotation.
	 */
	private static boolean dashed = true;

	private static Dimension size = new Dimension(50, 50);

	/**
	 * Kept for callers and not applied by apply.
	 */
	private static boolean visible = true;

	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_DASH = 2;
	private static int mode = MODE_OFF;

	/**
	 * Applies only stroke, width, opacity and color.
	 */
	public static void apply(PolyLineAnnotation polyLine)
	{
		polyLine.setStroke(getStroke());
		// The annotation keeps the opacity (CA) under setOpacity and the border width under
		// setBorderLineWidth (PdfAnnotation).
		polyLine.setBorderLineWidth(getLineWidth());
		// For example, an opacity of 0 gives 1.0 and 75 gives 0.25. Nothing clamps the input.
		polyLine.setOpacity((100f - getOpacity()) / 100f);
		polyLine.setColor(getColor());
	}

	/**
	 * @return the opacity
	 */
	public static int getOpacity()
	{
		return PolylineDefaults.opacity;
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public static void setOpacity(int opacity)
	{
		PolylineDefaults.opacity = opacity;
	}

	/**
	 * @return the lineWidth
	 */
	public static double getLineWidth()
	{
		return PolylineDefaults.lineWidth;
	}

	/**
	 * @param lineWidth
	 *            the lineWidth to set
	 */
	public static void setLineWidth(double lineWidth)
	{
		PolylineDefaults.lineWidth = lineWidth;
	}

	/**
	 * @return the color
	 */
	public static Color getColor()
	{
		return PolylineDefaults.color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public static void setColor(Color color)
	{
		PolylineDefaults.color = color;
	}

	/**
	 * @return the stroke
	 */
	public static BasicStroke getStroke()
	{
		return PolylineDefaults.stroke;
	}

	/**
	 * @param stroke
	 *            the stroke to set
	 */
	public static void setStroke(BasicStroke stroke)
	{
		PolylineDefaults.stroke = stroke;
	}

	/**
	 * @return the dashed
	 */
	public static boolean isDashed()
	{
		return PolylineDefaults.dashed;
	}

	/**
	 * @param dashed
	 *            the dashed to set
	 */
	public static void setDashed(boolean dashed)
	{
		PolylineDefaults.dashed = dashed;
	}

	@Deprecated
	public static boolean isModeOn()
	{
		// The dash mode reads as off.
		return mode == MODE_ON? true: false;
	}

	@Deprecated
	public static void setModeOn(boolean modeOn)
	{
		// Passing false clears the dash mode.
		mode = modeOn? MODE_ON: MODE_OFF;
	}

	/**
	 * @return off, on, or dash from MODE_ fields
	 */
	public static int getMode()
	{
		return mode;
	}

	/**
	 * @param value off, on, or dash from MODE_ fields
	 */
	public static void setMode(int value)
	{
		// Stored unchecked.
		mode = value;
	}

	public static Dimension getSize()
	{
		// Changing the returned Dimension changes the default for everyone.
		return size;
	}

	public static void setSize(Dimension size)
	{
		PolylineDefaults.size = size;
	}

	/**
	 * @return the visible
	 */
	public static boolean isVisible() {
		return PolylineDefaults.visible;
	}

	/**
	 * @param visible the visible to set
	 */
	public static void setVisible(boolean visible) {
		PolylineDefaults.visible = visible;
	}

}
