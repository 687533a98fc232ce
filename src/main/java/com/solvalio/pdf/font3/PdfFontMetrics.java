/*
 * Supplies AWT font metrics for a PDF font resource, so text in that font can be measured through
 * java.awt APIs. When the resource has a font program, sizes come from it in 1/1000 units scaled
 * by fontSize. String widths fall back to laying the font out through the page resource manager
 * when there is no program or no glyph map. Line metrics are built once, on first use, and shared
 * by every getLineMetrics call.
 */
package com.solvalio.pdf.font3;

import com.solvalio.font3.FontBase2;
import com.solvalio.core.text.AscentMetrics;
import com.solvalio.pdf.font2.OpenTypeFont2;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.CharacterIterator;

public class PdfFontMetrics extends FontMetrics implements AscentMetrics {
	protected PdfFontResource source;
	protected float fontSize;
	/**
	 * Optional; when set, only its X scale is applied to widths.
	 */
	protected AffineTransform transform;
	protected PageResourceManager fontFactory;
	private LineMetrics lineMetrics;

	public PdfFontMetrics(PdfFontResource source, float fontSize, AffineTransform transform, Font font) {
		super(font);
		this.source = source;
		this.fontSize = fontSize;
		this.transform = transform;
		// Taken from the resource, so the layout fallback uses the resource manager that owns it.
		fontFactory = source.document;
	}

	/**
	 * Rounds the width of the bounds to an int, and returns 0 when no bounds can be computed.
	 */
	public int stringWidth(String str) throws NullPointerException {
		if (str == null)
			throw (new NullPointerException());

		Rectangle2D rect = getStringBounds(str, null);
		if (rect != null)
			return (int) Math.round(rect.getWidth());
		return 0;
	}

	public Rectangle2D getStringBounds(String str, Graphics g) {
		// Try to get true width, otherwise provide a
		// close approximation

		double width = 0;

		OpenTypeFont2 trueTypeFont = source.getFontProgram();
		// A font program without a glyph map falls through to the layout path below.
		if (trueTypeFont != null && trueTypeFont.getGlyphMap() != null) {
			double advWidth;
			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				// Each char adds fontSize times the program's getGlyphIndex value over 1000;
				// fontSize 12 and a value of 500 add 6.0 before the X scale.
				advWidth = (fontSize * trueTypeFont.getGlyphIndex(ch) / 1000f);

				if (transform != null)
					advWidth *= transform.getScaleX();
				width += advWidth;
			}

			// Width is cut to five decimals, so 12.3456789 becomes 12.34567; the box starts at
			// -descent and its height is ascent + descent.
			return new Rectangle2D.Double(0, -getDescent(), (int) (width * 100000) / 100000.0, getAscent()
					+ getDescent());
		}

		try {
			FontBase2 font = fontFactory.layoutText(source.getFontDictionary(), fontSize, null);

			// Widths are looked up per decoded code from the laid-out font, not per Java char.
			char[] codes = font.decodeString(str).getDecoded(false);
			if (codes == null)
				return null;
			double advWidth;
			for (int i = 0; i < codes.length; i++) {
				advWidth = font.getCharWidth(codes[i]);
				if (transform != null)
					advWidth *= transform.getScaleX();
				width += advWidth;
			}

			// Here the height is the laid-out font's ascent minus its descent.
			return new Rectangle2D.Double(0, -font.getDescent(), (int) (width * 100000) / 100000.0, font.getAscent()
					- font.getDescent());
		} catch (Exception e) {
			// Any failure is printed, and the method then returns null.
			e.printStackTrace();
		}

		return null;
	}

	public Rectangle2D getStringBounds(String str, int beginIndex, int limit, Graphics g) {
		return getStringBounds(str.substring(beginIndex, limit), g);
	}

	public Rectangle2D getStringBounds(char[] chars, int beginIndex, int limit, Graphics g) {
		String str = "";
		for (int i = beginIndex; i < limit; i++) {
			str += chars[i];
		}
		return getStringBounds(str, g);
	}

	public int getLeading() {
		return 0;
	}

	/**
	 * Each getLineMetrics overload returns this single instance, whatever text it is passed, which
	 * matches hasUniformLineMetrics.
	 */
	private void initLineMetrics() {
		lineMetrics = new FontLineMetrics(fontFactory, source, fontSize);
	}

	@Override
	public boolean hasUniformLineMetrics() {
		return true;
	}

	public LineMetrics getLineMetrics(String str, Graphics g) {
		if (lineMetrics == null)
			initLineMetrics();
		return lineMetrics;
	}

	public LineMetrics getLineMetrics(String str, int beginIndex, int limit, Graphics g) {
		if (lineMetrics == null)
			initLineMetrics();
		return lineMetrics;
	}

	public LineMetrics getLineMetrics(char[] chars, int beginIndex, int limit, Graphics g) {
		if (lineMetrics == null)
			initLineMetrics();
		return lineMetrics;
	}

	public LineMetrics getLineMetrics(CharacterIterator ci, int beginIndex, int limit, Graphics g) {
		if (lineMetrics == null)
			initLineMetrics();
		return lineMetrics;
	}

	public int getAscent() {
		OpenTypeFont2 trueTypeFont = source.getFontProgram();
		if (trueTypeFont != null)
			return Math.round(fontSize * trueTypeFont.getAscent() / 1000);
		return 0;
	}

	public int getDescent() {
		OpenTypeFont2 trueTypeFont = source.getFontProgram();
		if (trueTypeFont != null)
			return Math.round(fontSize * trueTypeFont.getDescent() / 1000);
		return 0;
	}

	public int getHeight() {
		// Leading is always 0, so the height is ascent plus descent.
		return getLeading() + getAscent() + getDescent();
	}

	@Override
	public int getMaxAscent() {
		OpenTypeFont2 trueTypeFont = source.getFontProgram();
		if (trueTypeFont != null)
			return (int) Math.round(fontSize * trueTypeFont.getFontBounds().getMaxY() / 1000);
		return 0;
	}

	@Override
	public float getFloatAscent() {
		OpenTypeFont2 trueTypeFont = source.getFontProgram();
		if (trueTypeFont != null)
			return (float) (fontSize * trueTypeFont.getFontBounds().getMaxY() / 1000);

		// Without a font program this falls back to the ascent from the line metrics rather than
		// to 0.
		return getLineMetrics(null, null).getAscent();
	}

	@Override
	public int getMaxDescent() {
		OpenTypeFont2 trueTypeFont = source.getFontProgram();
		if (trueTypeFont != null)
			return (int) Math.round(-fontSize * trueTypeFont.getFontBounds().getMinY() / 1000);
		return 0;
	}

	@Override
	public int getMaxAdvance() {
		OpenTypeFont2 trueTypeFont = source.getFontProgram();
		if (trueTypeFont != null)
			return Math.round(fontSize * trueTypeFont.getAdvanceWidthMax() / 1000);
		return 0;
	}
}
