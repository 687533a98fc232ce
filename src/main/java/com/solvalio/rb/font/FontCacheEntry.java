package com.solvalio.rb.font;

import com.solvalio.render.font.profile.AfmProfile;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.fontbox.afm.AFMParser;
import org.apache.fontbox.afm.CharMetric;
import org.apache.fontbox.util.BoundingBox;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

/**
 * Metrics of one of the 14 standard fonts at one size, read from the font's AFM file. Codes are
 * WinAnsiEncoding codes for the text fonts and the built-in codes for Symbol and ZapfDingbats;
 * char widths look the character up by its glyph name.
 */
public class FontCacheEntry extends FontMetrics {
	private static final long serialVersionUID = 1L;

	/** Metrics of a font at size 1000 (glyph space units), shared by all sizes. */
	private static class Afm {
		final String name;
		final boolean symbolic;
		/**
		 * Indexed by code 0 to 255, in glyph units. A code whose glyph the AFM file lacks keeps
		 * width 0.
		 */
		final int[] codeWidths = new int[256];
		final Map<String, Integer> nameWidths = new HashMap<String, Integer>();
		int ascender;
		int descender;
		int bboxTop;
		int bboxBottom;
		int maxAdvance;

		Afm(String name, boolean symbolic) {
			this.name = name;
			this.symbolic = symbolic;
		}
	}

	private final Afm afm;
	private final float size;

	/**
	 * Reads the AFM file of the named standard font (e.g. "Helvetica-Bold") at size 1; symbolic
	 * fonts keep their built-in encoding.
	 */
	public FontCacheEntry(String postScriptName, int style, boolean symbolic) {
		// The entry starts at size 1, where most widths round to 0 or 1 (556 gives round(0.556) =
		// 1), so callers use scaled for a real size.
		this(load(postScriptName, symbolic), new Font(postScriptName, style, 1).deriveFont(1f), 1f);
	}

	private FontCacheEntry(Afm afm, Font font, float size) {
		super(font);
		this.afm = afm;
		this.size = size;
	}

	private static Afm load(String postScriptName, boolean symbolic) {
		Afm a = new Afm(postScriptName, symbolic);
		// A missing AFM resource returns the Afm as created, with every width and extent 0.
		try (InputStream in = FontCacheEntry.class.getResourceAsStream(AfmProfile.AFM_FOLDER + postScriptName + ".afm")) {
			if (in == null) {
				return a;
			}
			org.apache.fontbox.afm.FontMetrics fm = new AFMParser(in).parse(true);
			a.ascender = Math.round(fm.getAscender());
			a.descender = Math.round(fm.getDescender());
			BoundingBox box = fm.getFontBBox();
			if (box != null) {
				a.bboxTop = Math.round(box.getUpperRightY());
				a.bboxBottom = Math.round(box.getLowerLeftY());
			}
			for (CharMetric cm : fm.getCharMetrics()) {
				int wx = Math.round(cm.getWx());
				a.nameWidths.put(cm.getName(), wx);
				// The largest advance over all glyphs in the file, including those no code
				// reaches.
				a.maxAdvance = Math.max(a.maxAdvance, wx);
				// Codes outside 0 to 255 are skipped, so unencoded glyphs get only a name width.
				if (symbolic && cm.getCharacterCode() >= 0 && cm.getCharacterCode() < 256) {
					a.codeWidths[cm.getCharacterCode()] = wx;
				}
			}
			if (!symbolic) {
				for (int code = 0; code < 256; code++) {
					String glyph = WinAnsiEncoding.INSTANCE.getName(code);
					Integer wx = a.nameWidths.get(glyph);
					// WinAnsi codes without a glyph name in the file get width 0.
					a.codeWidths[code] = wx != null ? wx : 0;
				}
			}
		} catch (IOException e) {
			// No metrics: every width and extent stays 0.
		}
		return a;
	}

	/** Returns these metrics at the given size. */
	public FontCacheEntry scaled(float newSize) {
		// The parsed AFM data is shared, not read again; only the AWT font and the size change.
		return new FontCacheEntry(afm, getFont().deriveFont(newSize), newSize);
	}

	/** Same as scaled. */
	public FontCacheEntry getScaled(float newSize) {
		return scaled(newSize);
	}

	public float getSize() {
		return size;
	}

	public String getFontName() {
		return afm.name;
	}

	/**
	 * Glyph units to this size, rounded per call: at size 12, 556 gives round(6.672) = 7.
	 */
	private int scale(int glyphUnits) {
		return Math.round(glyphUnits * size / 1000f);
	}

	/** Width of the glyph at the given code (see the class comment), at this size. */
	public int getWidth(int code) {
		if (code < 0 || code > 255) {
			return 0;
		}
		return scale(afm.codeWidths[code]);
	}

	@Override
	public int getAscent() {
		return scale(afm.ascender);
	}

	/** Descent below the baseline, as a positive number. */
	@Override
	public int getDescent() {
		// The AFM descender is negative, so it is negated: -207 at size 10 gives round(2.07) = 2.
		return scale(-afm.descender);
	}

	@Override
	public int getLeading() {
		return 0;
	}

	/** Top of the font's bounding box. */
	@Override
	public int getMaxAscent() {
		return scale(afm.bboxTop);
	}

	/** Depth of the font's bounding box below the baseline, as a positive number. */
	@Override
	public int getMaxDescent() {
		return scale(-afm.bboxBottom);
	}

	@Override
	public int getMaxAdvance() {
		return scale(afm.maxAdvance);
	}

	@Override
	public int charWidth(int codePoint) {
		return scale(glyphWidth(codePoint));
	}

	/** Width of a character in glyph space (1/1000 of the size). */
	private int glyphWidth(int codePoint) {
		// ZapfDingbats names its glyphs after its own list; every other font, Symbol included,
		// uses the Adobe glyph list.
		String glyph = afm.name.equals("ZapfDingbats") ? GlyphList.getZapfDingbats().codePointToName(codePoint)
				: GlyphList.getAdobeGlyphList().codePointToName(codePoint);
		Integer wx = afm.nameWidths.get(glyph);
		if (wx == null) {
			// Characters without a glyph of their own fall back to the width at that code.
			return codePoint >= 0 && codePoint < 256 ? afm.codeWidths[codePoint] : 0;
		}
		return wx;
	}

	@Override
	public int charWidth(char ch) {
		return charWidth((int) ch);
	}

	/** Sum of the widths in glyph space, scaled once, so short widths do not add up rounding. */
	@Override
	public int stringWidth(String str) {
		// Two glyphs of 250 at size 10 give round(5.0) = 5, where rounding each would give 3 + 3 =
		// 6.
		return scale(glyphWidths(str));
	}

	private int glyphWidths(String str) {
		int sum = 0;
		// Steps by code point, so a surrogate pair is looked up once, not as two halves.
		for (int i = 0; i < str.length(); ) {
			int cp = str.codePointAt(i);
			sum += glyphWidth(cp);
			i += Character.charCount(cp);
		}
		return sum;
	}

	/**
	 * Bounds of the string at this size: the AFM widths (unrounded), the extent from the AWT font,
	 * as in getLineMetrics, so text is laid out at the widths it is written with.
	 */
	@Override
	public Rectangle2D getStringBounds(String str, Graphics context) {
		Rectangle2D awt = super.getStringBounds(str, context);
		// The width is a float and is not rounded, unlike stringWidth.
		return new Rectangle2D.Float((float) awt.getX(), (float) awt.getY(), glyphWidths(str) * size / 1000f, (float) awt.getHeight());
	}

	@Override
	public int charsWidth(char[] data, int off, int len) {
		return stringWidth(new String(data, off, len));
	}

	/**
	 * Line metrics at this size: the AFM ascent and descent (as getAscent/getDescent, unrounded),
	 * the rest from the AWT font. A null string (callers that only want the line's extent) counts
	 * as empty.
	 */
	@Override
	public LineMetrics getLineMetrics(String str, Graphics context) {
		final LineMetrics awt = super.getLineMetrics(str == null ? "" : str, context);
		final float ascent = afm.ascender * size / 1000f;
		final float descent = -afm.descender * size / 1000f;
		return new LineMetrics() {
			public int getNumChars() { return awt.getNumChars(); }
			public float getAscent() { return ascent; }
			public float getDescent() { return descent; }
			public float getLeading() { return 0; }
			public float getHeight() { return ascent + descent; }
			public int getBaselineIndex() { return awt.getBaselineIndex(); }
			public float[] getBaselineOffsets() { return awt.getBaselineOffsets(); }
			public float getStrikethroughOffset() { return awt.getStrikethroughOffset(); }
			public float getStrikethroughThickness() { return awt.getStrikethroughThickness(); }
			public float getUnderlineOffset() { return awt.getUnderlineOffset(); }
			public float getUnderlineThickness() { return awt.getUnderlineThickness(); }
		};
	}

	@Override
	public int[] getWidths() {
		// Each entry is rounded on its own at this size, so a sum of these can differ from
		// stringWidth.
		int[] widths = new int[256];
		for (int code = 0; code < 256; code++) {
			widths[code] = getWidth(code);
		}
		return widths;
	}
}
