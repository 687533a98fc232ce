package com.solvalio.n.defaults;

import com.solvalio.pdf.annotations.EditableComment;
import com.solvalio.pdf.annotation.TextContentAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Holds static defaults for line and arrow comments. The state is shared across every caller.
 */
public class LineArrowDefaults {
	private static int transparency = 0;
	private static String startArrow = "ClosedArrow";
	private static String endArrow = "ClosedArrow";
	private static Color strokeColor = Color.red;
	private static Color fillColor = Color.red;
	private static double lineWidth = 1;
	private static BasicStroke stroke = new BasicStroke(1);
	private static boolean filled = true;
	private static boolean closed = true;
	/**
	 * The default size is 50 wide and 3 high, a thin strip suited to a line. applyTo does not use
	 * it.
	 */
	private static Dimension size = new Dimension(50, 3);	
	/**
	 * This starts as true, unlike the other defaults classes that begin disabled.
	 */
	private static boolean enabled = true;
	
	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_MIXED = 2;
	
	private static int mode = MODE_OFF;
	
	/**
	 * Opacity is applied first, derived from transparency: 0 gives 1.0 and 40 gives 0.6. Values
	 * are not clamped. The filled, closed and size defaults are not pushed here.
	 */
	public static void applyTo (EditableComment comm) {
		comm.setBorderLineWidth ((100.0f - getTransparency()) / 100.0f);
		comm.setStroke (getStroke());
		comm.setOpacity (getLineWidth());
		comm.setStrokeColor (getStrokeColor());
		comm.setFillColor (getFillColor());
		// Arrow names are passed as stored strings. Both ends default to "ClosedArrow".
		comm.setStartArrowName (getStartArrow());
		comm.setEndArrowName (getEndArrow());
		// The enabled flag is applied only when the comment is also a TextContentAnnotation. Other
		// comments keep their own enabled state.
		if (comm instanceof TextContentAnnotation) {
			((TextContentAnnotation)comm).setCaption (isEnabled());
		}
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
		LineArrowDefaults.transparency = transparency;
	}

	/**
	 * @return the startArrow
	 */
	public static String getStartArrow() {
		return startArrow;
	}

	/**
	 * @param startArrow the startArrow to set
	 */
	public static void setStartArrow(String startArrow) {
		LineArrowDefaults.startArrow = startArrow;
	}

	/**
	 * @return the endArrow
	 */
	public static String getEndArrow() {
		return endArrow;
	}

	/**
	 * @param endArrow the endArrow to set
	 */
	public static void setEndArrow(String endArrow) {
		LineArrowDefaults.endArrow = endArrow;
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
		LineArrowDefaults.strokeColor = strokeColor;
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
		LineArrowDefaults.fillColor = fillColor;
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
		LineArrowDefaults.lineWidth = lineWidth;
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
		LineArrowDefaults.stroke = stroke;
	}

	/**
     * @return the closed
     */
    public static boolean isClosed() {
	    return closed;
    }

	/**
     * @param closed the closed to set
     */
    public static void setClosed(boolean closed) {
    	LineArrowDefaults.closed = closed;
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

	/**
	 * Ints are stored unchecked.
	 */
	public static void setMode(int mode) {
		LineArrowDefaults.mode = mode;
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
		LineArrowDefaults.size = size;
	}

	/**
	 * @param filled the filled to set
	 */
	public static void setFilled(boolean filled) {
		LineArrowDefaults.filled = filled;
	}

	/**
	 * @return the filled
	 */
	public static boolean isFilled() {
		return filled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		LineArrowDefaults.enabled = enabled;
	}

}
