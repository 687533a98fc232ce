package com.solvalio.n.defaults;

import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotation.Annotation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;

/**
 * Holds static defaults for text box annotations. The state is shared by every caller.
 */
public class TextBoxDefaults {
	private static boolean strikethrough = false;
	private static Color fillColor = null;
	private static Color strokeColor = Color.red;
	private static double lineWidth = 1;
	private static Color textColor = Color.red;
	private static int rotation = 0;
	private static int alignment = 0;
	private static BasicStroke stroke = new BasicStroke(1);
	/**
	 * Text boxes start enabled, unlike FreeTextDefaults2, which starts disabled.
	 */
	private static boolean enabled = true;
	private static Dimension size = new Dimension(50, 50);
	private static String fontName = "Helvetica";
	private static float fontSize = 12;
	private static int fontStyle = 0;
	private static boolean underline = false;
	private static boolean bold = false;
	
	/**
	 * This class defines only ON and OFF modes, and neither constant is final.
	 */
	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	private static int mode = MODE_OFF;
	
	/**
	 * Font name and size are applied before the other properties.
	 */
	public static void applyTo (FreeTextAnnotation tb) {
		tb.setFont (getFontName(), getFontSize());
		tb.setTextColor(getTextColor());
		tb.setStroke (getStroke());
		tb.setOpacity (getLineWidth());
		((Annotation)tb).setFillColor (getFillColor());
		tb.setBorderColor (getStrokeColor());
		((Annotation)tb).setRotate (getRotation());
		tb.setAlignment (getAlignment());
		tb.setBorderLineWidth ((100.0f - getFontStyle()) / 100.0f);
		((Annotation)tb).setUnderline (isUnderline());
		((Annotation)tb).setBold (isBold());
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
		TextBoxDefaults.fillColor = color;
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
		TextBoxDefaults.strokeColor = strokeColor;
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
		TextBoxDefaults.lineWidth = lineWidth;
	}


	/**
     * @param textColor the textColor to set
     */
    public static void setTextColor(Color textColor) {
    	TextBoxDefaults.textColor = textColor;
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
		TextBoxDefaults.rotation = rotation;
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
		// values 3 and 4 are stored as 0 and 2
		switch (alignment) {
        // Input 3 is stored as 0 and input 4 as 2. All other values are kept unchanged. So
        // setAlignment(3) followed by getAlignment() returns 0.
        case 3:
            alignment = 0;
            break;
        case 4:
            alignment = 2;
            break;
        default:
            break;
		}
		// The normalised value is the one stored, so the raw 3 or 4 is never returned.
		TextBoxDefaults.alignment = alignment;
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
    	TextBoxDefaults.stroke = stroke;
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
    	TextBoxDefaults.enabled = enabled;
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
		TextBoxDefaults.mode = mode;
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
		TextBoxDefaults.size = size;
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
		TextBoxDefaults.fontName = fontName;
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
		TextBoxDefaults.fontSize = fontSize;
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
		TextBoxDefaults.fontStyle = fontStyle;
	}

	public static boolean isBold() {
		return bold;
	}

	public static void setBold(boolean bold) {
		TextBoxDefaults.bold = bold;
	}

	public static boolean isUnderline() {
		return underline;
	}

	public static void setUnderline(boolean underline) {
		TextBoxDefaults.underline = underline;
	}

	public static boolean isStrikethrough() {
		return strikethrough;
	}

	public static void setStrikethrough(boolean strikethrough) {
		TextBoxDefaults.strikethrough = strikethrough;
	}

}
