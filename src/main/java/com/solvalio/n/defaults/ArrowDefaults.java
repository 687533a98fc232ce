package com.solvalio.n.defaults;

import com.solvalio.pdf.annotation.TextContentAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Arrow defaults. The end style defaults to "ClosedArrow", filled in the same red as the line.
 */
public class ArrowDefaults
{
	private static int opacity = 0;
	private static String startArrow = "None";
	/**
	 * Style names are passed straight to setEndArrow.
	 */
	private static String endArrow = "ClosedArrow";

	private static Color color = Color.red;
	private static Color fillColor = Color.red;

	private static double lineWidth = 1;
	private static BasicStroke stroke = new BasicStroke(1);
	/**
	 * Starts as true but is not applied by apply. Only the stroke reaches the annotation.
	 */
	private static boolean dashed = true;

	/**
	 * The default height is 3, which is shallow compared with the 50 by 50 used elsewhere.
	 */
	private static Dimension size = new Dimension(50, 3);

	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_DASH = 2;
	private static int mode = MODE_OFF;

	public static void apply(TextContentAnnotation arrow)
	{
		// Opacity is set first here. For example, 10 gives 0.9.
		arrow.setBorderLineWidth((100f - getOpacity()) / 100f);
		arrow.setStroke(getStroke());
		arrow.setOpacity(getLineWidth());
		arrow.setColor(getColor());
		arrow.setFillColor(getFillColor());
		// The arrow styles are applied last, after the color and fill.
		arrow.setStartArrowName(getStartArrow());
		arrow.setEndArrowName(getEndArrow());
	}

	/**
	 * @return the opacity
	 */
	public static int getOpacity()
	{
		return ArrowDefaults.opacity;
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public static void setOpacity(int opacity)
	{
		ArrowDefaults.opacity = opacity;
	}

	/**
	 * @return the startArrow
	 */
	public static String getStartArrow()
	{
		return ArrowDefaults.startArrow;
	}

	/**
	 * @param startArrow
	 *            the startArrow to set
	 */
	public static void setStartArrow(String startArrow)
	{
		ArrowDefaults.startArrow = startArrow;
	}

	/**
	 * @return the endArrow
	 */
	public static String getEndArrow()
	{
		return ArrowDefaults.endArrow;
	}

	/**
	 * @param endArrow
	 *            the endArrow to set
	 */
	public static void setEndArrow(String endArrow)
	{
		ArrowDefaults.endArrow = endArrow;
	}

	/**
	 * @return the color
	 */
	public static Color getColor()
	{
		return ArrowDefaults.color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public static void setColor(Color color)
	{
		ArrowDefaults.color = color;
	}

	/**
	 * @return the fillColor
	 */
	public static Color getFillColor()
	{
		return ArrowDefaults.fillColor;
	}

	/**
	 * @param fillColor
	 *            the fillColor to set
	 */
	public static void setFillColor(Color fillColor)
	{
		ArrowDefaults.fillColor = fillColor;
	}

	/**
	 * @return the lineWidth
	 */
	public static double getLineWidth()
	{
		return ArrowDefaults.lineWidth;
	}

	/**
	 * @param lineWidth
	 *            the lineWidth to set
	 */
	public static void setLineWidth(double lineWidth)
	{
		ArrowDefaults.lineWidth = lineWidth;
	}

	/**
	 * @return the stroke
	 */
	public static BasicStroke getStroke()
	{
		return ArrowDefaults.stroke;
	}

	/**
	 * @param stroke
	 *            the stroke to set
	 */
	public static void setStroke(BasicStroke stroke)
	{
		ArrowDefaults.stroke = stroke;
	}

	/**
	 * @return the dashed
	 */
	public static boolean isDashed()
	{
		return ArrowDefaults.dashed;
	}

	/**
	 * @param dashed
	 *            the dashed to set
	 */
	public static void setDashed(boolean dashed)
	{
		ArrowDefaults.dashed = dashed;
	}

	@Deprecated
	public static boolean isModeOn()
	{
		// MODE_DASH reads as off.
		return mode == MODE_ON? true: false;
	}

	@Deprecated
	public static void setModeOn(boolean modeOn)
	{
		// Passing false discards the dash mode.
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
		// Stored without checking the value.
		mode = value;
	}

	public static Dimension getSize()
	{
		// The shared Dimension is returned, not a copy.
		return size;
	}

	public static void setSize(Dimension size)
	{
		ArrowDefaults.size = size;
	}
}
