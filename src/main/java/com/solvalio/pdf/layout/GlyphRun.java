/*
 * Holds glyph byte strings with their widths and word-space flags in three parallel arrays of
 * equal length. withGlyph, concat and subRun each build a new run and leave this one unchanged.
 * Positions come from walking the widths, adding the character spacing after every glyph plus the
 * word spacing after each space. The extent, offset, index and clipping methods all repeat this
 * walk, and appendVisible hands the kept pieces, with their gaps as offsets, to a TextLine.
 */
package com.solvalio.pdf.layout;

import java.awt.geom.Rectangle2D;

/**
 * An immutable ordered collection of glyphs, each with its width and a flag
 * telling whether it is a word space.
 * 
 */
public class GlyphRun {
	private byte[][] glyphs = new byte[0][];
	private double[] widths = new double[0];
	private boolean[] spaces = new boolean[0];

	private GlyphRun(byte[][] glyphs, double[] widths, boolean[] spaces) {
		this.glyphs = glyphs;
		this.widths = widths;
		this.spaces = spaces;
	}

	public GlyphRun() {
	}

	/**
	 * Copies all three arrays into ones a slot longer, so each call costs time linear in the run
	 * length.
	 */
	public GlyphRun withGlyph(byte[] glyph, double width, boolean isSpace) {
		int len = glyphs.length;
		byte[][] newGlyphs = new byte[len + 1][];
		System.arraycopy(glyphs, 0, newGlyphs, 0, len);
		newGlyphs[len] = glyph;

		double[] newWidths = new double[len + 1];
		System.arraycopy(widths, 0, newWidths, 0, len);
		newWidths[len] = width;

		boolean[] newSpaces = new boolean[len + 1];
		System.arraycopy(spaces, 0, newSpaces, 0, len);
		newSpaces[len] = isSpace;

		return new GlyphRun(newGlyphs, newWidths, newSpaces);
	}

	public GlyphRun concat(GlyphRun right) {
		int len = glyphs.length;
		int rightLen = right.glyphs.length;

		byte[][] newGlyphs = new byte[len + rightLen][];
		System.arraycopy(glyphs, 0, newGlyphs, 0, len);
		System.arraycopy(right.glyphs, 0, newGlyphs, len, rightLen);

		double[] newWidths = new double[len + rightLen];
		System.arraycopy(widths, 0, newWidths, 0, len);
		System.arraycopy(right.widths, 0, newWidths, len, rightLen);

		boolean[] newSpaces = new boolean[len + rightLen];
		System.arraycopy(spaces, 0, newSpaces, 0, len);
		System.arraycopy(right.spaces, 0, newSpaces, len, rightLen);

		return new GlyphRun(newGlyphs, newWidths, newSpaces);
	}

	/**
	 * Lowest left edge of any glyph, starting from 0; the result falls below 0 only with negative
	 * spacing or widths.
	 */
	public double minExtent(double charSpacing, double wordSpacing) {
		double result = 0.0;
		double offset = 0.0;
		
		for (int i = 0; i < widths.length; ++i) {
			result = Math.min(result, offset);
			offset += charSpacing + widths[i];
			if (spaces[i])
				offset += wordSpacing;
		}
		
		return result;
	}

	/**
	 * Highest right edge after any glyph, never below 0.
	 */
	public double maxExtent(double charSpacing, double wordSpacing) {
		double result = 0.0;
		double offset = 0.0;
		
		for (int i = 0; i < widths.length; ++i) {
			offset += charSpacing + widths[i];
			if (spaces[i])
				offset += wordSpacing;
			result = Math.max(result, offset);
		}
		
		return result;
	}

	double offsetOf(int index, double charSpacing, double wordSpacing) {
		double result = 0;
		for (int i = 0; i < index; ++i) {
			result += charSpacing + widths[i];
			if (spaces[i])
				result += wordSpacing;
		}
		return result;
	}

	public double width(double charSpacing, double  wordSpacing) {
		return offsetOf(widths.length, charSpacing, wordSpacing);
	}

	/**
	 * Groups neighbouring glyphs with the same isVisible result, then appends each uncovered group
	 * at the gap since the end of the previous kept group and drops covered groups. Widths 10, 10,
	 * 10 with no spacing and the middle glyph covered put the first glyph at 0 and the third at 20
	 * - 10 = 10.
	 */
	public TextLine appendVisible(Rectangle2D clip, TextLine result) {
		double lastVisibleHi = 0.0;
		double lastVisibleLo = 0.0;
		double offset = 0.0;
		for (int i = 0; i < widths.length;) {
			boolean isVisible = isVisible(clip, offset, widths[i], result);
			double lo = offset;
			double hi = offset;
			int j = i + 1;

			hi += widths[i] + result.getCharSpacing();
			if (spaces[i])
				hi += result.getWordSpacing();
			
			while (j < widths.length) {
				if (isVisible != isVisible(clip, hi, widths[j], result))
					break;

				hi += widths[j] + result.getCharSpacing();
				if (spaces[j])
					hi += result.getWordSpacing();
				j++;
			}

			if (i < j) {
				if (!isVisible) {
					GlyphRun piece = new GlyphRun();
					
					for (int k = i; k < j; k++)
						piece = piece.withGlyph(glyphs[k], widths[k], spaces[k]);
					
					result = result.append(piece, lo - lastVisibleLo);
					lastVisibleLo = hi;
				}
				i = j;
			}
			
			offset = hi;
		}
		
		// A covered tail becomes an empty run, so the line still advances by its width.
		if (lastVisibleLo < offset) {
			GlyphRun piece = new GlyphRun();
			result = result.append(piece, offset - lastVisibleLo);
		}
		return result;
	}

	private boolean isVisible(Rectangle2D clip, double lo, double width, TextLine line) {
		Rectangle2D glyphBounds = new Rectangle2D.Double(lo, -line.getDescent(), width, line.getHeight());

		if (clip.intersects(glyphBounds)) {
			// empty glyph bounds that touch the clip always count as covered
			if (!glyphBounds.isEmpty()) {
				// A 10 by 10 glyph overlapped 4 by 10 gives 40 / 100 = 0.4 and counts as covered.
				double boundSize = glyphBounds.getWidth() * glyphBounds.getHeight();
				assert boundSize > 0.0;
				Rectangle2D intersection = clip.createIntersection(glyphBounds);
				// the glyph counts if more than 30% of its area overlaps the clip
				if (intersection.getHeight() * intersection.getWidth() / boundSize > 0.3)
					return true;
			} else
				return true;
		}
		return false;
	}

	public boolean isEmpty() {
		if (glyphs.length == 0)
			return true;
		else
			return false;
	}

	/**
	 * A first pass sizes the array, and a second pass concatenates the glyph byte strings in
	 * order.
	 */
	public byte[] toBytes() {
		int len = 0;
		for (int i = 0; i < glyphs.length; ++i)
			len += glyphs[i].length;
		
		byte[] result = new byte[len];
		int pos = 0;
		for (int i = 0; i < glyphs.length; ++i)
			for (int k = 0; k < glyphs[i].length; ++k, ++pos)
				result[pos] = glyphs[i][k];
		
		return result;
	}

	int size() {
		return glyphs.length;
	}

	byte[] getGlyph(int index) {
		return glyphs[index];
	}

	double getWidth(int index) {
		return widths[index];
	}

	public boolean isSpace(int index) {
		return spaces[index];
	}

	/**
	 * Counts leading glyphs whose midpoint lies left of lo, moving lo back by each glyph's
	 * advance. With widths of 10, no spacing and lo 12, the result is 1: 5 < 12 holds, then 5 < 2
	 * fails.
	 */
	int indexAt(double lo, double charSpacing, double wordSpacing) {
		int result = 0;
		while (result < glyphs.length && widths[result] / 2.0 < lo) {
			lo -= widths[result] + charSpacing;
			if (spaces[result])
				lo -= wordSpacing;
			++result;
		}
		return result;
	}

	/**
	 * Like indexAt, except that a midpoint exactly at hi still counts.
	 */
	int indexAfter(double hi, double charSpacing, double wodSpacing) {
		int result = 0;
		while (result < glyphs.length && widths[result] / 2.0 <= hi) {
			hi -= widths[result] + charSpacing;
			if (spaces[result])
				hi -= wodSpacing;
			++result;
		}
		return result;
	}

	/**
	 * A negative count gives an empty run; a negative start or an end past the run throws.
	 */
	GlyphRun subRun(int start, int count) {
		if (start < 0 || start + count> size())
			throw new IllegalArgumentException("index or length out of range");
		
		GlyphRun result = new GlyphRun();
		for (int i = start; i < start + count; ++i)
			result = result.withGlyph(glyphs[i], widths[i], spaces[i]);
		return result;
	}
}
