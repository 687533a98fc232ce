/*
 * Answers AWT FontMetrics queries for a FontInfoFont using the OpenTypeFont held in its font info.
 * Leading, ascent, descent and height multiply the font-data value by the point size; the maximum
 * bounds and advance divide by units per em; character widths and string bounds scale by
 * size/1000. Width queries funnel into charWidth(int) or measureWidth, and every getLineMetrics
 * overload returns a new LocalLineMetrics for the same font data and the size captured at
 * construction.
 */
package com.solvalio.pdf.font2;

import com.solvalio.pdf.font3.FontInfoFont;
import com.solvalio.viewer.fonts.DpiScale;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.nio.charset.Charset;
import java.text.CharacterIterator;

public class LocalFontMetrics extends FontMetrics implements DpiScale {
	private OpenTypeFont fontData;
	private float size;
	
	private static final long serialVersionUID = -1L;
	

	/**
	 * The font must be a FontInfoFont; any other Font makes the cast throw ClassCastException.
	 */
	public LocalFontMetrics(Font font) {
		super(font);
		size = font.getSize2D();
		fontData = ((FontInfoFont)font).getFontInfo().getLocalFont();
	}
	
	
	@Override
	public int getLeading() {
		return Math.round(fontData.getLineGap()*font.getSize2D());
	}
	

	@Override
	public int getAscent() {
		return Math.round(fontData.getAscent()*font.getSize2D());
	}
	

	@Override
	public int getDescent() {
		return Math.round(fontData.getDescent()*font.getSize2D());
	}
	
	
	@Override
	public int getHeight() {
		return Math.round(fontData.getHeight()*font.getSize2D());
	}
	
	
	@Override
	public int getMaxAscent() {
		return (int)Math.round(fontData.getBounds().getMaxY()*font.getSize2D()/fontData.getUnitsPerEm());
	}
	
	@Override
	public float getMaxAscentValue() {
		return (float)(fontData.getBounds().getMaxY()*font.getSize2D()/fontData.getUnitsPerEm());
	}
	
	
	@Override
	public int getMaxDescent() {
		return (int)Math.round(-fontData.getBounds().getMinY()*font.getSize2D()/fontData.getUnitsPerEm());
	}
	
	
	@Override
	public int getMaxAdvance() {
		return Math.round(fontData.getAdvanceMax()*font.getSize2D()/fontData.getUnitsPerEm());
	}
	
	
	/**
	 * Scales the font's character width by size/1000 and rounds; any exception from the lookup
	 * yields 0. Example: width 500 at size 12 gives 6.
	 */
	@Override
	public int charWidth(int arg0) {
		int w;
		try {
			w = Math.round(fontData.getCharWidth(arg0)*font.getSize2D()/1000f);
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
	 * Rounds per character before summing. Example: three characters of width 333 at size 10 give
	 * 9 here but 9.99 from measureWidth.
	 */
	@Override
	public int stringWidth(String arg0) {
		int len = arg0.length();
		char[] data = new char[len];
		arg0.getChars(0, len, data, 0);
		
		return charsWidth(data, 0, len);
	}
	
	
	/**
	 * arg2 is a count of characters starting at arg1.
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
	 * UTF-8 decoding means a multi-byte sequence counts as one character.
	 */
	@Override
	public int bytesWidth(byte[] arg0, int arg1, int arg2) {
		String s = new String(arg0, arg1, arg2, Charset.forName("utf-8")); //$NON-NLS-1$
		return stringWidth(s);
	}
	
	
	/**
	 * Only codes 0 to 255 are filled.
	 */
	@Override
	public int[] getWidths() {
		int[] widths = new int[256];
		for (char u = 0; u < 256; ++u) {
			widths[u] = charWidth(u);
		}
		return widths;
	}
	
	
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
		return new LocalLineMetrics(fontData, size);
	}

	@Override
	public LineMetrics getLineMetrics(String arg0, int arg1, int arg2, Graphics arg3) {
		return new LocalLineMetrics(fontData, size);
	}

	@Override
	public LineMetrics getLineMetrics(char[] arg0, int arg1, int arg2, Graphics arg3) {
		return new LocalLineMetrics(fontData, size);
	}

	@Override
	public LineMetrics getLineMetrics(CharacterIterator arg0, int arg1, int arg2, Graphics arg3) {
		return new LocalLineMetrics(fontData, size);
	}
	
	
	/**
	 * x is always 0, and y is the height less the descent. Example: height 1200 and descent 200 at
	 * size 12 give height round(14.4) = 14 and y round(12.0) = 12.
	 */
	@Override
	public Rectangle2D getStringBounds(String s, Graphics g) {
		int height = Math.round(fontData.getHeight());
		int yValue = height - Math.round(fontData.getDescent());

		float width = measureWidth( s );
		// Height and y are in thousandths of an em, so scaling by size/1000 gives pixels like the
		// width.
		height = (int) Math.round( ( height / 1000.0 ) * font.getSize2D() );
		yValue = (int) Math.round( ( yValue / 1000.0 ) * font.getSize2D() );
		return new Rectangle2D.Float( 0, yValue, width, height );
	}
	
	
	/**
	 * Keeps fractional widths; a character whose lookup throws contributes nothing.
	 */
	public float measureWidth( String s ) {
		float width = 0;
		for( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt( i );
			try {
				int charWidth = fontData.getCharWidth( c );
				width += charWidth * font.getSize2D() / 1000.0f;
			} catch (Exception e) {
			}
		}
		return width;
	}
	
	/**
	 * arg2 is an exclusive end index passed straight to substring.
	 */
	@Override
	public Rectangle2D getStringBounds(String s, int arg1, int arg2, Graphics arg3) {
		return getStringBounds( s.substring( arg1, arg2 ), arg3);
	}
	
	
	/**
	 * Also treats arg2 as an exclusive end index, unlike charsWidth.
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
	 * Logs a warning, then uses the superclass measurement.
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
