package com.solvalio.n.defaults;

import com.solvalio.pdf.annotation.CalloutAnnotation;
import com.solvalio.pdf.annotation.CalloutAnnotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Holds static defaults for callout comments. All state is class-wide and shared by every caller.
 */
public class FreeTextDefaults2 {
	private static boolean strikethrough = false;
	private static int verticalAlignment = 0;
	private static Color fillColor = null;
	private static Color strokeColor = Color.red;
	private static double lineWidth = 1;
	private static Color textColor = Color.red;
	private static int rotation = 0;
	private static int alignment = 0;
	/**
	 * A fresh BasicStroke of width 1 is kept separately from lineWidth. The two are applied to the
	 * comment independently.
	 */
	private static BasicStroke stroke = new BasicStroke(1);
	private static boolean enabled = false;
	/**
	 * Size is stored but applyTo never uses it. Callers must read it through getSize().
	 */
	private static Dimension size = new Dimension(50, 50);
	private static String fontName = "Helvetica";
	private static float fontSize = 12;
	private static int fontStyle = 0;
	private static boolean underline = false;
	private static boolean bold = false;
	
	/**
	 * This class defines only ON and OFF modes. The constants are not final, so reassigning them
	 * changes later comparisons.
	 */
	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	private static int mode = MODE_OFF;
	
	/**
	 * Font name and size are applied first, before colours, stroke and geometry. The same stored
	 * values are pushed on every call, so repeated calls give the same result.
	 */
	public static void applyTo (CalloutAnnotation ft) {
		ft.setFont (getFontName(), getFontSize());
		ft.setTextColor(getTextColor());
		ft.setStroke (getStroke());
		ft.setOpacity (getLineWidth());
		ft.setFillColor (getFillColor());
		ft.setStrokeColor (getStrokeColor());
		ft.setRotation (getRotation());
		ft.setAlignment (getAlignment());
		ft.setBorderLineWidth ((100.0f - getFontStyle()) / 100.0f);
		ft.setUnderline (isUnderline());
		ft.setBold (isBold());
	}
	
	/**
     * @return the color
     */
    public static Color getTextColor() {
	    return textColor;
    }


	/**
	 * @param color the fillColor to set
	 */
	public static void setFillColor(Color color) {
		FreeTextDefaults2.fillColor = color;
	}


	/**
	 * @return the fillColor
	 */
	public static Color getFillColor() {
		return fillColor;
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
		FreeTextDefaults2.strokeColor = strokeColor;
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
		FreeTextDefaults2.lineWidth = lineWidth;
	}


	/**
     * @param textColor the textColor to set
     */
    public static void setTextColor(Color textColor) {
    	FreeTextDefaults2.textColor = textColor;
    }


	/**
	 * @return the rotation
	 */
	public static int getRotation() {
		return rotation;
	}


	/**
	 * @param rotation the rotation to set
	 */
	public static void setRotation(int rotation) {
		FreeTextDefaults2.rotation = rotation;
	}


	/**
	 * @return the alignment
	 */
	public static int getAlignment() {
		return alignment;
	}


	/**
	 * @param alignment the alignment to set
	 */
	public static void setAlignment(int alignment) {
		FreeTextDefaults2.alignment = alignment;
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
    	FreeTextDefaults2.stroke = stroke;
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
    	FreeTextDefaults2.enabled = enabled;
    }

	
	
	/**
	 * @return the on
	 * @deprecated Use {@link #getMode()} instead.
	 */
	@Deprecated
	public static boolean isOn() {
		// Only MODE_ON counts as on. Any other stored int reads as false.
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
		// Choosing from a boolean always stores exactly MODE_ON or MODE_OFF.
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
	 * The value is stored unchecked, so ints other than 0 or 1 are kept and make isOn() return
	 * false.
	 */
	public static void setMode(int mode) {
		FreeTextDefaults2.mode = mode;
	}

	/**
	 * @return the size
	 */
	public static Dimension getSize() {
		// The shared Dimension is returned, not a copy. Changes made through it affect every user.
		return size;
	}

	/**
	 * @param size the size to set
	 */
	public static void setSize(Dimension size) {
		FreeTextDefaults2.size = size;
	}

	/**
	 * @return the fontName
	 */
	public static String getFontName() {
		return fontName;
	}

	/**
	 * @param fontName the fontName to set
	 */
	public static void setFontName(String fontName) {
		FreeTextDefaults2.fontName = fontName;
	}

	/**
	 * @return the fontSize
	 */
	public static float getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontSize the fontSize to set
	 */
	public static void setFontSize(float fontSize) {
		FreeTextDefaults2.fontSize = fontSize;
	}

	/**
	 * @return the fontStyle
	 */
	public static int getFontStyle() {
		return fontStyle;
	}

	/**
	 * @param fontStyle the fontStyle to set
	 */
	public static void setFontStyle(int fontStyle) {
		FreeTextDefaults2.fontStyle = fontStyle;
	}

	/**
	 * The bold and underline flags are pushed by applyTo after the other properties.
	 */
	public static boolean isBold() {
		return bold;
	}

	public static void setBold(boolean bold) {
		FreeTextDefaults2.bold = bold;
	}

	public static boolean isUnderline() {
		return underline;
	}

	public static void setUnderline(boolean underline) {
		FreeTextDefaults2.underline = underline;
	}

	public static boolean isStrikethrough() {
		return strikethrough;
	}

	public static void setStrikethrough(boolean strikethrough) {
		FreeTextDefaults2.strikethrough = strikethrough;
	}

	/**
	 * Vertical text alignment of new callouts; the horizontal one is getAlignment.
	 */
	public static int getVerticalAlignment() {
		return verticalAlignment;
	}

	public static void setVerticalAlignment(int verticalAlignment) {
		FreeTextDefaults2.verticalAlignment = verticalAlignment;
	}

}
