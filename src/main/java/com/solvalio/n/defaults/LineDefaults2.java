package com.solvalio.n.defaults;

import com.solvalio.pdf.annotations.FileComment;
import com.solvalio.pdf.io.ExtendedStroke;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Static members here hide the same-named ones in ShapeDefaults, so calls made through
 * LineDefaults2 read and write this class's own fields. Line defaults and shape defaults therefore
 * change independently of each other.
 */
public class LineDefaults2 extends ShapeDefaults {
	private static int cloudTransparency = 0;
	private static double cloudLineWidth = 1;
	private static Color cloudStrokeColor = Color.red;
	private static Color cloudFillColor = null;
	/**
	 * The default stroke is an ExtendedStroke held through its BasicStroke type. Callers of
	 * getStroke() only see the BasicStroke API.
	 */
	private static BasicStroke cloudStroke = new ExtendedStroke(1.0F, 2.0);
	private static boolean cloudEnabled = false;
	private static Dimension cloudSize = new Dimension(50, 50);	
	
	/**
	 * The mode constants are public but not final. Reassigning one changes what every later
	 * comparison and assignment in this class means.
	 */
	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_MIXED = 2;
	private static int cloudMode = MODE_OFF;
	
	/**
	 * Applies these defaults to the given comment.
	 * @param c the comment to update
	 */
	public static void applyTo (FileComment c) {
		// Opacity is derived from transparency as a fraction. Transparency 0 gives 1.0, 25 gives
		// 0.75 and 100 gives 0.0. Values outside 0..100 are passed through unclamped.
		c.setStroke (getStroke());
		c.setOpacity (getLineWidth());
		c.setBorderLineWidth ((100.0f - getTransparency()) / 100.0f);
		c.setStrokeColor (getStrokeColor());
		c.setFillColor (getFillColor());
	}	
	
	/**
	 * @return the transparency
	 */
	public static int getTransparency() {
		return cloudTransparency;
	}

	/**
	 * @param transparency the transparency to set
	 */
	public static void setTransparency(int transparency) {
		LineDefaults2.cloudTransparency = transparency;
	}

	/**
	 * @return the lineWidth
	 */
	public static double getLineWidth() {
		return cloudLineWidth;
	}

	/**
	 * @param lineWidth the lineWidth to set
	 */
	public static void setLineWidth(double lineWidth) {
		LineDefaults2.cloudLineWidth = lineWidth;
	}

	/**
	 * @return the strokeColor
	 */
	public static Color getStrokeColor() {
		return cloudStrokeColor;
	}

	/**
	 * @param strokeColor the strokeColor to set
	 */
	public static void setStrokeColor(Color strokeColor) {
		LineDefaults2.cloudStrokeColor = strokeColor;
	}

	/**
	 * @return the fillColor
	 */
	public static Color getFillColor() {
		return cloudFillColor;
	}

	/**
	 * @param fillColor the fillColor to set
	 */
	public static void setFillColor(Color fillColor) {
		LineDefaults2.cloudFillColor = fillColor;
	}

	/**
	 * @return the stroke
	 */
	public static BasicStroke getStroke() {
		return cloudStroke;
	}

	/**
	 * @param stroke the stroke to set
	 */
	public static void setStroke(BasicStroke stroke) {
		LineDefaults2.cloudStroke = stroke;
	}

	/**
	 * @return the enabled
	 */
	public static boolean isEnabled() {
		return cloudEnabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public static void setEnabled(boolean enabled) {
		LineDefaults2.cloudEnabled = enabled;
	}

	/**
	 * @return the on
	 * @deprecated Use {@link #getMode()} instead.
	 */
	@Deprecated
	public static boolean isOn() {
		// Only MODE_ON reports true, so MODE_MIXED reads the same as MODE_OFF here.
		if (cloudMode == MODE_ON) {
			return true;
		}
		return false;
	}

	/**
	 * @param on the on to set
	 * @deprecated Use {@link #setMode(int)} instead.
	 */
	@Deprecated
	public static void setOn(boolean on) {
		// A boolean can only select ON or OFF. A MIXED mode set earlier is overwritten.
		if (on) {
			cloudMode = MODE_ON;
		}
		else {
			cloudMode = MODE_OFF;
		}
	}
	
	public static int getMode() {
		return cloudMode;
	}

	/**
	 * Any int is stored as given, with no check against the MODE_ constants.
	 */
	public static void setMode(int mode) {
		LineDefaults2.cloudMode = mode;
	}
	
	/**
	 * @return the size
	 */
	public static Dimension getSize() {
		// This returns the shared Dimension itself, so mutating it changes the default for every
		// later caller.
		return cloudSize;
	}

	/**
	 * @param size the size to set
	 */
	public static void setSize(Dimension size) {
		LineDefaults2.cloudSize = size;
	}

}
