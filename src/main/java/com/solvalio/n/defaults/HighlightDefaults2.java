package com.solvalio.n.defaults;

import com.solvalio.pdf.annotations.LinkAnnotation;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Holds static defaults for highlight annotations.
 */
public class HighlightDefaults2 {
	/**
	 * Opacity is stored directly as a fraction, where 1 is opaque. Other classes derive opacity
	 * from a transparency percentage instead.
	 */
	private static double opacity = 1;
	private static Color color = Color.black;
	/**
	 * The style is a single character, passed to setStyle unchanged.
	 */
	private static char style = 'S';
	private static String label = "Invert";
	private static Dimension size = new Dimension(50, 20);	
	
	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_MIXED = 2;
	private static int mode = MODE_OFF;
	
	/**
	 * Size and mode are not pushed by applyTo.
	 */
	public static void applyTo (LinkAnnotation h) {
		h.setLineStyle(getStyle());
		h.setBorderLineWidth(getOpacity());
		h.setColor(getColor());
		h.setHighlightMode(getLabel());
	}
	
	/**
	 * @return the opacity
	 */
	public static double getOpacity() {
		return opacity;
	}
	/**
	 * @param opacity the opacity to set
	 */
	public static void setOpacity(double opacity) {
		HighlightDefaults2.opacity = opacity;
	}
	/**
	 * @return the color
	 */
	public static Color getColor() {
		return color;
	}
	/**
	 * @param color the color to set
	 */
	public static void setColor(Color color) {
		HighlightDefaults2.color = color;
	}
	/**
	 * @return the style
	 */
	public static char getStyle() {
		return style;
	}
	/**
	 * @param style the style to set
	 */
	public static void setStyle(char style) {
		HighlightDefaults2.style = style;
	}
	
	/**
     * @param label the label to set
     */
    public static void setLabel(String label) {
    	HighlightDefaults2.label = label;
    }


	/**
     * @return the label
     */
    public static String getLabel() {
    	return label;
    }



	/**
	 * @return the on
	 * @deprecated Use {@link #getMode()} instead.
	 */
	@Deprecated
	public static boolean isOn() {
		// Only MODE_ON is reported as true.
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

	public static void setMode(int mode) {
		HighlightDefaults2.mode = mode;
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
		HighlightDefaults2.size = size;
	}

}
