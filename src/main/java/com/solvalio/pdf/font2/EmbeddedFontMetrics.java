/*
 * Answers AWT FontMetrics queries from an OpenTypeFont2 loaded through a FontSource's app name and
 * index, not from a Java font. Font-data values in thousandths of an em are scaled by size/1000
 * and rounded, except the maximum advance, which divides by units per em. Width queries funnel
 * into charWidth(int) or measureWidth, string bounds come from the font's line height and descent,
 * and every getLineMetrics overload returns a new EmbeddedLineMetrics for the same font data and
 * size, whatever text is passed.
 */
package com.solvalio.pdf.font2;

import com.solvalio.pdf.font3.FontSource;
import com.solvalio.viewer.fonts.DpiScale;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.nio.charset.Charset;
import java.text.CharacterIterator;

public class EmbeddedFontMetrics extends FontMetrics implements DpiScale{
	private OpenTypeFont2 fontData;
	private float size;
	
	private static final long serialVersionUID = -1L;
	

	/**
	 * No Font is passed to the superclass, so getFont() returns null here, including inside
	 * toString.
	 */
	public EmbeddedFontMetrics(FontSource fontSource, float size) {
		super(null);
		this.size = size;
		fontData = new OpenTypeFont2(fontSource.getAppName(), fontSource.getAppIndex());
		try {
			fontData.loadFont();
		} catch (Exception e) {
		}
	}
	
	
	@Override
	public int getLeading() {
		return Math.round(fontData.getLeading()*size/1000f);
	}
	

	@Override
	public int getAscent() {
		return Math.round(fontData.getAscent()*size/1000f);
	}
	

	@Override
	public int getDescent() {
		return Math.round(fontData.getDescent()*size/1000f);
	}
	
	
	@Override
	public int getHeight() {
		return Math.round(fontData.getLineHeight()*size/1000f);
	}
	
	
	@Override
	public int getMaxAscent() {
		// Font bounds are in thousandths of an em; dividing by 1000 converts them to the point size.
		return (int)Math.round(fontData.getFontBounds().getMaxY()*size/1000.0);
	}
	
	@Override
	public float getMaxAscentValue() {
		return (float)(fontData.getFontBounds().getMaxY()*size/1000.0);
	}
	
	
	@Override
	public int getMaxDescent() {
		return (int)Math.round(-fontData.getFontBounds().getMinY()*size/1000.0);
	}
	
	
	@Override
	public int getMaxAdvance() {
		return Math.round(fontData.getAdvanceWidthMax()*size/fontData.getUnitsPerEm());
	}
	
	
	/**
	 * Scales the per-character value from the font data by size/1000 and rounds; any exception
	 * from the lookup yields 0.
	 */
	@Override
	public int charWidth(int arg0) {
		int w;
		try {
			w = Math.round(fontData.getGlyphIndex(arg0)*size/1000f);
		} catch (Exception e) {
			w = 0;
		}
		return w;
	}
	
	
	@Override
	public int charWidth(char arg0) {
		return charWidth((int)arg0);
	}
	
	
	/**
	 * Each character is rounded on its own before summing, so the result can differ from
	 * measureWidth. Example: three characters with value 333 at size 10 give 3 + 3 + 3 = 9, while
	 * measureWidth gives 9.99.
	 */
	@Override
	public int stringWidth(String arg0) {
		int len = arg0.length();
		char[] data = new char[len];
		arg0.getChars(0, len, data, 0);
		
		return charsWidth(data, 0, len);
	}
	
	
	/**
	 * Here arg2 is a count: characters arg1 through arg1 + arg2 - 1 are summed.
	 */
	@Override
	public int charsWidth(char[] arg0, int arg1, int arg2) {
		int w = 0;
		for (int i = arg1; i < (arg1 + arg2); ++i) {
			w += charWidth(arg0[i]);
		}
		return w;
	}
	
	
	/**
	 * Decodes the bytes as UTF-8, so a multi-byte sequence is measured as one character.
	 */
	@Override
	public int bytesWidth(byte[] arg0, int arg1, int arg2) {
		String s = new String(arg0, arg1, arg2, Charset.forName("utf-8")); //$NON-NLS-1$
		return stringWidth(s);
	}
	
	
	/**
	 * Covers only character codes 0 to 255.
	 */
	@Override
	public int[] getWidths() {
		int[] widths = new int[256];
		for (char u = 0; u < 256; ++u) {
			widths[u] = charWidth(u);
		}
		return widths;
	}
	
	
	/**
	 * True because the line metrics returned here never depend on the text being measured.
	 */
	@Override
	public boolean hasUniformLineMetrics() {
		return true;
	}
	

	@Override
	public String toString() {
		return new StringBuilder(getClass().getName())
		.append("[local: font=").append(getFont()) //$NON-NLS-1$
		.append("ascent=").append(getAscent()) //$NON-NLS-1$
		.append(", descent=").append(getDescent()) //$NON-NLS-1$
		.append(", height=").append(getHeight()).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public LineMetrics getLineMetrics(String arg0, Graphics arg1) {
		return new EmbeddedLineMetrics(fontData, size);
	}

	@Override
	public LineMetrics getLineMetrics(String arg0, int arg1, int arg2, Graphics arg3) {
		return new EmbeddedLineMetrics(fontData, size);
	}

	@Override
	public LineMetrics getLineMetrics(char[] arg0, int arg1, int arg2, Graphics arg3) {
		return new EmbeddedLineMetrics(fontData, size);
	}

	@Override
	public LineMetrics getLineMetrics(CharacterIterator arg0, int arg1, int arg2, Graphics arg3) {
		return new EmbeddedLineMetrics(fontData, size);
	}
	
	
	/**
	 * The rectangle always starts at x = 0, and y is the line height less the descent. Example:
	 * line height 1200 and descent 200 at size 12 give height round(14.4) = 14 and y round(12.0) =
	 * 12.
	 */
	@Override
	public Rectangle2D getStringBounds(String s, Graphics g) {
		int height = Math.round(fontData.getLineHeight());
		int yValue = height - Math.round(fontData.getDescent());

		float width = measureWidth( s );
		// Height and y are in thousandths of an em, so scaling by size/1000 gives pixels like the
		// width.
		height = (int) Math.round( ( height / 1000.0 ) * this.size );
		yValue = (int) Math.round( ( yValue / 1000.0 ) * this.size );
		return new Rectangle2D.Float( 0, yValue, width, height );
	}
	
	
	/**
	 * Sums unrounded scaled values; a character whose lookup throws adds nothing.
	 */
	public float measureWidth( String s ) {
		float width = 0;
		for( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			try {
				int charWidth = fontData.getGlyphIndex( c );
				width += charWidth * size / 1000.0f;
			} catch (Exception e) {
			}
		}
		return width;
	}
	
	/**
	 * arg2 is an exclusive end index handed straight to substring.
	 */
	@Override
	public Rectangle2D getStringBounds(String s, int arg1, int arg2, Graphics arg3) {
		return getStringBounds( s.substring( arg1, arg2 ), arg3);
	}
	
	
	/**
	 * Unlike charsWidth, arg2 is an exclusive end index here: characters arg1 up to arg2 - 1 are
	 * measured.
	 */
	@Override
	public Rectangle2D getStringBounds(char[] arg0, int arg1, int arg2, Graphics arg3) {
		String s = ""; //$NON-NLS-1$
		for (int i = arg1; i < arg2; ++i) {
			s += arg0[i];
		}
		return getStringBounds(s, arg3);
	}
	
	
	/**
	 * Logs a warning and then defers to the superclass measurement.
	 */
	@Override
	public Rectangle2D getStringBounds(CharacterIterator arg0, int arg1, int arg2, Graphics arg3) {
		System.out.println("WARNING - FRC function in LocalFontMetrics - getStringBounds(CharacterIterator)");  //$NON-NLS-1$
		return super.getStringBounds(arg0, arg1, arg2, arg3);
	}
	
	
	@Override
	public Rectangle2D getMaxCharBounds(Graphics arg0) {
		System.out.println("WARNING - FRC function in LocalFontMetrics - getMaxCharBounds()"); //$NON-NLS-1$
		return super.getMaxCharBounds(arg0);
	}

}
