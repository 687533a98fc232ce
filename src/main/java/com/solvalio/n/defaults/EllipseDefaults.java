package com.solvalio.n.defaults;

import com.solvalio.pdf.annotation.SquareAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Defaults for SquareAnnotation. The color field is protected, so subclasses in the package can
 * write it directly.
 */
public class EllipseDefaults
{
	private static int opacity = 0;

	private static double lineWidth = 1;

	protected static Color color = Color.red;

	/**
	 * By default the fill is null, which is passed to setFillColor as it is.
	 */
	private static Color fillColor = null;

	private static BasicStroke stroke = new BasicStroke(1);

	/**
	 * The dashed flag is not applied by apply. Only the stroke object affects the annotation.
	 */
	private static boolean dashed = false;

	private static Dimension size = new Dimension(50, 50);

	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_DASH = 2;
	private static int mode = MODE_OFF;

	/**
	 * The stroke is applied before the line width, and in the same order as the other default
	 * classes.
	 */
	public static void apply(SquareAnnotation square)
	{
		square.setStroke(getStroke());
		// The annotation keeps the opacity (CA) under setOpacity and the border width under
		// setBorderLineWidth (PdfAnnotation).
		square.setBorderLineWidth(getLineWidth());
		// For example, an opacity of 20 gives 0.8. Nothing limits the input to 0 to 100.
		square.setOpacity((100f - getOpacity()) / 100f);
		square.setColor(getColor());
		square.setFillColor(getFillColor());
	}

	/**
	 * @return the opacity
	 */
	public static int getOpacity()
	{
		return EllipseDefaults.opacity;
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public static void setOpacity(int opacity)
	{
		EllipseDefaults.opacity = opacity;
	}

	/**
	 * @return the lineWidth
	 */
	public static double getLineWidth()
	{
		return EllipseDefaults.lineWidth;
	}

	/**
	 * @param lineWidth
	 *            the lineWidth to set
	 */
	public static void setLineWidth(double lineWidth)
	{
		EllipseDefaults.lineWidth = lineWidth;
	}

	/**
	 * @return the color
	 */
	public static Color getColor()
	{
		return EllipseDefaults.color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public static void setColor(Color color)
	{
		EllipseDefaults.color = color;
	}

	/**
	 * @return the fillColor
	 */
	public static Color getFillColor()
	{
		return EllipseDefaults.fillColor;
	}

	/**
	 * @param fillColor
	 *            the fillColor to set
	 */
	public static void setFillColor(Color fillColor)
	{
		EllipseDefaults.fillColor = fillColor;
	}

	/**
	 * @return the stroke
	 */
	public static BasicStroke getStroke()
	{
		return EllipseDefaults.stroke;
	}

	/**
	 * @param stroke
	 *            the stroke to set
	 */
	public static void setStroke(BasicStroke stroke)
	{
		EllipseDefaults.stroke = stroke;
	}

	/**
	 * @return the dashed
	 */
	public static boolean isDashed()
	{
		return EllipseDefaults.dashed;
	}

	/**
	 * @param dashed
	 *            the dashed to set
	 */
	public static void setDashed(boolean dashed)
	{
		EllipseDefaults.dashed = dashed;
	}

	@Deprecated
	public static boolean isModeOn()
	{
		// The dash mode reports false.
		return mode == MODE_ON? true: false;
	}

	@Deprecated
	public static void setModeOn(boolean modeOn)
	{
		// Passing false also clears the dash mode.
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
	 * @param modeValue off, on, or dash from MODE_ fields
	 */
	public static void setMode(int modeValue)
	{
		mode = modeValue;
	}

	public static Dimension getSize()
	{
		// Callers that change the returned Dimension change the shared default.
		return size;
	}

	public static void setSize(Dimension size)
	{
		EllipseDefaults.size = size;
	}
}
