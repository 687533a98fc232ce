package com.solvalio.n.defaults;

import com.solvalio.pdf.annotation.PolyLineAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Process-wide line defaults held in static fields that every caller shares. Nothing here
 * synchronizes access.
 */
public class LineDefaults
{
	/**
	 * Stored as a transparency percentage. 0 gives an opacity of 1.0 and 100 gives 0.0.
	 */
	private static int opacity = 0;

	private static double lineWidth = 1;

	private static Color color = Color.red;

	private static BasicStroke stroke = new BasicStroke(1);

	private static boolean dashed = false;

	private static Dimension size = new Dimension(50, 50);

	/**
	 * Arrow style names are passed unchanged to setLineStartStyle and setLineEndStyle.
	 */
	private static String startArrow = "None";

	private static String endArrow = "None";

	//Drawing mode, one of the MODE_ fields
	public static int MODE_OFF = 0;
	/**
	 * The MODE_ values are public and not final, so code that reassigns them changes what mode
	 * comparisons mean.
	 */
	public static int MODE_ON = 1;
	public static int MODE_DASH = 2;
	private static int mode = MODE_OFF;

	/**
	 * Copies the current defaults onto the annotation. Size, dashed and mode are not applied here.
	 */
	public static void apply(PolyLineAnnotation polyLine)
	{
		polyLine.setStroke(getStroke());
		polyLine.setOpacity(getLineWidth());
		// Converts the percentage to a 0 to 1 fraction. For example, 25 gives 0.75. Nothing clamps
		// the value, so callers must keep it between 0 and 100.
		polyLine.setBorderLineWidth((100f - getOpacity()) / 100f);
		polyLine.setColor(getColor());
		polyLine.setHeadStyleByName(getStartArrow());
		polyLine.setTailStyleByName(getEndArrow());
	}

	/**
	 * @return the opacity
	 */
	public static int getOpacity()
	{
		return LineDefaults.opacity;
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public static void setOpacity(int opacity)
	{
		LineDefaults.opacity = opacity;
	}

	/**
	 * @return the lineWidth
	 */
	public static double getLineWidth()
	{
		return LineDefaults.lineWidth;
	}

	/**
	 * @param lineWidth
	 *            the lineWidth to set
	 */
	public static void setLineWidth(double lineWidth)
	{
		LineDefaults.lineWidth = lineWidth;
	}

	/**
	 * @return the color
	 */
	public static Color getColor()
	{
		return LineDefaults.color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public static void setColor(Color color)
	{
		LineDefaults.color = color;
	}

	/**
	 * @return the stroke
	 */
	public static BasicStroke getStroke()
	{
		return LineDefaults.stroke;
	}

	/**
	 * @param stroke
	 *            the stroke to set
	 */
	public static void setStroke(BasicStroke stroke)
	{
		LineDefaults.stroke = stroke;
	}

	/**
	 * @return the dashed
	 */
	public static boolean isDashed()
	{
		return LineDefaults.dashed;
	}

	/**
	 * @param dashed
	 *            the dashed to set
	 */
	public static void setDashed(boolean dashed)
	{
		LineDefaults.dashed = dashed;
	}

	@Deprecated
	public static boolean isModeOn()
	{
		// Only MODE_ON counts as on, so MODE_DASH reports false.
		return mode == MODE_ON? true: false;
	}

	@Deprecated
	public static void setModeOn(boolean modeOn)
	{
		// Passing false resets any mode, including MODE_DASH, to MODE_OFF.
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
		// The value is stored without checking it against the MODE_ fields.
		mode = value;
	}

	public static Dimension getSize()
	{
		// Returns the shared Dimension itself, so changing it changes the default for every
		// caller.
		return size;
	}

	public static void setSize(Dimension size)
	{
		LineDefaults.size = size;
	}

	/**
	 * Returns the arrow style to be used on the beginning of the line.
	 */
	public static String getStartArrow() 
	{
		return startArrow;
	}

	public static void setStartArrow(String startingArrow) 
	{
		LineDefaults.startArrow = startingArrow;
	}

	/**
	 * Returns the arrow style to be used on the end of the line.
	 */
	public static String getEndArrow() 
	{
		return endArrow;
	}

	/**
	 * Sets the arrow style to be used on the end of the line.
	 */
	public static void setEndArrow(String endingArrow) 
	{
		LineDefaults.endArrow = endingArrow;
	}
}
