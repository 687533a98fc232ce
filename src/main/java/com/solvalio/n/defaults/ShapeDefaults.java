package com.solvalio.n.defaults;

import com.solvalio.pdf.annotations.FileComment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Holds static shape defaults. LineDefaults2 declares same-named static members that hide these,
 * so the two classes keep separate values.
 */
public class ShapeDefaults {
	private static int transparency = 0;
	private static double lineWidth = 1;
	private static Color strokeColor = Color.red;
	/**
	 * A null fill is the starting value and is passed to setFillColor as is.
	 */
	private static Color fillColor = null;
	private static BasicStroke stroke = new BasicStroke(1);
	private static boolean enabled = false;
	private static Dimension size = new Dimension(50, 50);
	
	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_MIXED = 2;
	private static int mode = MODE_OFF;
	
	public static void applyTo (FileComment c) {
		c.setStroke (getStroke());
		c.setOpacity (getLineWidth());
		// Opacity is derived from transparency: 0 gives 1.0 and 50 gives 0.5. The result is not
		// clamped.
		c.setBorderLineWidth ((100.0f - getTransparency()) / 100.0f);
		c.setStrokeColor (getStrokeColor());
		c.setFillColor (getFillColor());
	}

	
	
	
	/**
	 * @return the transparency
	 */
	public static int getTransparency() {
		return transparency;
	}

	/**
	 * @param transparency the transparency to set
	 */
	public static void setTransparency(int transparency) {
		ShapeDefaults.transparency = transparency;
	}

	/**
	 * @return the lineWidth
	 */
	public static double getLineWidth() {
		return lineWidth;
	}

	/**
	 * @param lineWidth the lineWidth to set
	 */
	public static void setLineWidth(double lineWidth) {
		ShapeDefaults.lineWidth = lineWidth;
	}

	/**
	 * @return the strokeColor
	 */
	public static Color getStrokeColor() {
		return strokeColor;
	}

	/**
	 * @param strokeColor the strokeColor to set
	 */
	public static void setStrokeColor(Color strokeColor) {
		ShapeDefaults.strokeColor = strokeColor;
	}

	/**
	 * @return the fillColor
	 */
	public static Color getFillColor() {
		return fillColor;
	}

	/**
	 * @param fillColor the fillColor to set
	 */
	public static void setFillColor(Color fillColor) {
		ShapeDefaults.fillColor = fillColor;
	}

	/**
	 * @return the stroke
	 */
	public static BasicStroke getStroke() {
		return stroke;
	}

	/**
	 * @param stroke the stroke to set
	 */
	public static void setStroke(BasicStroke stroke) {
		ShapeDefaults.stroke = stroke;
	}

	/**
	 * @return the enabled
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public static void setEnabled(boolean enabled) {
		ShapeDefaults.enabled = enabled;
	}

	/**
	 * @return the on
	 * @deprecated Use {@link #getMode()} instead.
	 */
	@Deprecated
	public static boolean isOn() {
		// Only MODE_ON is reported as true, so MODE_MIXED reads as false.
		if (mode == MODE_ON) {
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
		// This always stores exactly MODE_ON or MODE_OFF.
		if (on) {
			mode = MODE_ON;
		}
		else {
			mode = MODE_OFF;
		}
	}
	
	public static int getMode() {
		return mode;
	}

	/**
	 * Ints are stored unchecked.
	 */
	public static void setMode(int mode) {
		ShapeDefaults.mode = mode;
	}
	
	/**
	 * @return the size
	 */
	public static Dimension getSize() {
		// The shared Dimension is returned, not a copy.
		return size;
	}

	/**
	 * @param size the size to set
	 */
	public static void setSize(Dimension size) {
		ShapeDefaults.size = size;
	}

}
