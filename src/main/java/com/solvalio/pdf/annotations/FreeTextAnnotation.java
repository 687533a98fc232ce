package com.solvalio.pdf.annotations;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Date;

/**
 * Alignment and border codes overlap, with each set running 0 to 2, so an int alone does not say
 * which set it belongs to.
 */
public interface FreeTextAnnotation extends Annotation {
	
	/**
	 * Left align text.
	 */
	public static final int ALIGN_LEFT = 0;
	/**
	 * Center align text.
	 */
	public static final int ALIGN_CENTER = 1;
	/**
	 * Right align text.
	 */
	public static final int ALIGN_RIGHT = 2;
	
	/**
	 * No border.
	 */
	public static final int BORDER_NONE = 0;
	/**
	 * Solid border.
	 */
	public static final int BORDER_SOLID = 1;
	/**
	 * Dashed border.
	 */
	public static final int BORDER_DASHED = 2;

	public static final String TYPEWRITER_NAME = "FreeTextTypewriter";

	@Override
	public default String getAuthor() {
		return getContents();
	}

	public void setAuthor(String author);

	public String getRichTextContents();
	
	/**
	 * @param fontName the name of the font.
	 */
	public void setFontName(String fontName);
	
	/**
	 * Gets the current font style.
	 * @return the font style.
	 */
	public int getFontStyle();
	
	/**
	 * Sets the current font style.
	 */
	public void setFontStyle(int fontStyle);
	
	/**
	 * Gets the current alignment.
	 * @return an int showing the current alignment.
	 */
	public int getAlignment();
	
	/**
	 * Sets the current alignment.
	 */
	public void setAlignment(int alignment);
	
	/**
	 * Sets the current font
	 */
	public void setFont(String pickFontFamily, float pickFontSize);
	
	/**
	 * Gets the current font family name.
	 */
	public String getFontFamily();
	
	/**
	 * Gets the current font size.
	 */
	public float getFontSize();
	
	public Color getTextColor();
	
	public void setTextColor(Color textColor);
	
	public Color getBorderColor();

	public void setBorderColor(Color color);

	public Rectangle2D.Double getCalloutBounds();

	public void setCalloutBounds(Rectangle2D.Double calloutBounds);

	/**
	 * The stroke width is an int, unlike the double Annotation.getBorderLineWidth. setBorderType takes a
	 * BORDER_* code, not a width.
	 */
	public int getStrokeWidth();

	public void setBorderType(int borderType);

	public String getText();

	/** The subtype the free text stands for: its intent (getText, e.g. FreeTextTypewriter), or null. */
	public default String getFreeTextSubtype() {
		return getText();
	}

	public void setText(String text);

	public boolean isTypewriter();

	/**
	 * Measurable declares getStroke and setStroke with the same signatures, so a class
	 * implementing both interfaces needs only one pair.
	 */
	public BasicStroke getStroke();

	public void setStroke(BasicStroke buildStroke);
	
	public Date getTextDate();
}
