package com.solvalio.n.defaults;

import com.solvalio.pdf.annotation.CircleAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Defaults applied to CircleAnnotation. The parameter is named ellipse.
 */
public class CaretDefaults
{
	private static int opacity = 0;

	private static double lineWidth = 1;

	private static Color color = Color.red;

	/**
	 * A null fill is passed through to setFillColor.
	 */
	private static Color fillColor = null;

	private static BasicStroke stroke = new BasicStroke(1);

	/**
	 * Not applied by apply. Only the stroke object affects the annotation.
	 */
	private static boolean dashed = false;

	private static Dimension size = new Dimension(50, 50);

	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_DASH = 2;
	private static int mode = MODE_OFF;

	public static void apply(CircleAnnotation ellipse)
	{
		ellipse.setStroke(getStroke());
		// The annotation keeps the opacity (CA) under setOpacity and the border width under
		// setBorderLineWidth (PdfAnnotation).
		ellipse.setBorderLineWidth(getLineWidth());
		// For example, 60 gives an opacity of 0.4. Nothing checks the range.
		ellipse.setOpacity((100f - getOpacity()) / 100f);
		ellipse.setColor(getColor());
		ellipse.setFillColor(getFillColor());
	}

	/**
	 * @return the opacity
	 */
	public static int getOpacity()
	{
		return CaretDefaults.opacity;
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public static void setOpacity(int opacity)
	{
		CaretDefaults.opacity = opacity;
	}

	/**
	 * @return the lineWidth
	 */
	public static double getLineWidth()
	{
		return CaretDefaults.lineWidth;
	}

	/**
	 * @param lineWidth
	 *            the lineWidth to set
	 */
	public static void setLineWidth(double lineWidth)
	{
		CaretDefaults.lineWidth = lineWidth;
	}

	/**
	 * @return the color
	 */
	public static Color getColor()
	{
		return CaretDefaults.color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public static void setColor(Color color)
	{
		CaretDefaults.color = color;
	}

	/**
	 * @return the fillColor
	 */
	public static Color getFillColor()
	{
		return CaretDefaults.fillColor;
	}

	/**
	 * @param fillColor
	 *            the fillColor to set
	 */
	public static void setFillColor(Color fillColor)
	{
		CaretDefaults.fillColor = fillColor;
	}

	/**
	 * @return the stroke
	 */
	public static BasicStroke getStroke()
	{
		return CaretDefaults.stroke;
	}

	/**
	 * @param stroke
	 *            the stroke to set
	 */
	public static void setStroke(BasicStroke stroke)
	{
		CaretDefaults.stroke = stroke;
	}

	/**
	 * @return the dashed
	 */
	public static boolean isDashed()
	{
		return CaretDefaults.dashed;
	}

	/**
	 * @param dashed
	 *            the dashed to set
	 */
	public static void setDashed(boolean dashed)
	{
		CaretDefaults.dashed = dashed;
	}

	@Deprecated
	public static boolean isModeOn()
	{
		// Only MODE_ON reports true.
		return mode == MODE_ON? true: false;
	}

	@Deprecated
	public static void setModeOn(boolean modeOn)
	{
		// Passing false resets the dash mode to MODE_OFF.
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
		// Stored without validation.
		mode = value;
	}

	public static Dimension getSize()
	{
		// Returns the shared mutable Dimension.
		return size;
	}

	public static void setSize(Dimension size)
	{
		CaretDefaults.size = size;
	}
}
