package com.solvalio.n.defaults;

import com.solvalio.pdf.annotations.FreeTextAnnotation;
import com.solvalio.pdf.annotation.Annotation;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Free text defaults. Border color, background and line width are always cleared by apply.
 */
public class FreeTextDefaults
{
	private static Color color = Color.black;
	private static boolean visible = true;
	private static Dimension size = new Dimension(50, 50);
	private static String fontName = "Courier";
	private static float fontSize = 12f;
	/**
	 * An int that apply also feeds into setOpacity.
	 */
	private static int justification = 0;
	private static boolean bold = false, italic = false;
	private static boolean underline = false, strikethrough = false;

	public static int ALIGN_LEFT = 0;
	public static int ALIGN_CENTER = 1;
	/**
	 * Starts at ALIGN_LEFT. The ALIGN_ constants are public and not final.
	 */
	private static int layoutMode = ALIGN_LEFT;

	public static void apply(FreeTextAnnotation ft)
	{
		// The font name and size are set together.
		ft.setFont(getFontName(), getFontSize());
		ft.setTextColor(getColor());
		// The casts to Color pick the Color overload when passing null.
		ft.setColor((Color) null);
		((Annotation)ft).setFillColor((Color) null);
		// On these annotations setBorderLineWidth sets the border width (BS) and setOpacity the opacity
		// (CA): the border gets no width.
		ft.setBorderLineWidth(0.0);
		// With justification at 0, the opacity is 1.0. A value of 1 would give 0.99.
		ft.setOpacity((100f - getJustification()) / 100f);
		((Annotation) ft).setBold(bold);
		((Annotation) ft).setItalic(italic);
	}

	/**
	 * @return the color
	 */
	public static Color getColor()
	{
		return FreeTextDefaults.color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public static void setColor(Color color)
	{
		FreeTextDefaults.color = color;
	}

	/**
	 * @return the visible
	 */
	public static boolean isVisible()
	{
		return FreeTextDefaults.visible;
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public static void setVisible(boolean visible)
	{
		FreeTextDefaults.visible = visible;
	}

	/**
	 * @return the size
	 */
	public static Dimension getSize()
	{
		return FreeTextDefaults.size;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public static void setSize(Dimension size)
	{
		FreeTextDefaults.size = size;
	}

	/**
	 * @return the fontName
	 */
	public static String getFontName()
	{
		return FreeTextDefaults.fontName;
	}

	/**
	 * @param fontName
	 *            the fontName to set
	 */
	public static void setFontName(String fontName)
	{
		FreeTextDefaults.fontName = fontName;
	}

	/**
	 * @return the fontSize
	 */
	public static float getFontSize()
	{
		return FreeTextDefaults.fontSize;
	}

	/**
	 * @param fontSize
	 *            the fontSize to set
	 */
	public static void setFontSize(float fontSize)
	{
		FreeTextDefaults.fontSize = fontSize;
	}

	/**
	 * @return the justification
	 */
	public static int getJustification()
	{
		return FreeTextDefaults.justification;
	}

	/**
	 * @param justification
	 *            the justification to set
	 */
	public static void setJustification(int justification)
	{
		FreeTextDefaults.justification = justification;
	}

	public static boolean isItalic()
	{
		return italic;
	}

	public static void setItalic(boolean italic)
	{
		FreeTextDefaults.italic = italic;
	}

	public static boolean isBold()
	{
		return bold;
	}

	public static void setBold(boolean bold)
	{
		FreeTextDefaults.bold = bold;
	}

	public static int getLayoutMode() {
		return layoutMode;
	}

	public static void setLayoutMode(int layoutMode) {
		FreeTextDefaults.layoutMode = layoutMode;
	}

	public static boolean isUnderline() {
		return underline;
	}

	public static void setUnderline(boolean underline) {
		FreeTextDefaults.underline = underline;
	}

	public static boolean isStrikethrough() {
		return strikethrough;
	}

	public static void setStrikethrough(boolean strikethrough) {
		FreeTextDefaults.strikethrough = strikethrough;
	}
}
