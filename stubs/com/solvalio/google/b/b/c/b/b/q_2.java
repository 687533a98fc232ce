package com.solvalio.google.b.b.c.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.b.d_2;

/**
 * The hmtx table: numberOfHMetrics (advance width, left side bearing) pairs, then left side
 * bearings only. Glyphs past the pairs share the last advance width.
 */
public class q_2 extends d_2 {
	public q_2(int tag, byte[] data) {
		super(tag, data);
	}

	private int numberOfHMetrics() {
		if (font != null) {
			r hhea = (r) font.b(com.solvalio.google.b.b.c.b_2.lb);
			if (hhea != null) {
				return hhea.numberOfHMetrics();
			}
		}
		return data.length / 4;
	}

	/** The advance width of the glyph. */
	public int i(int glyph) {
		int n = numberOfHMetrics();
		if (n <= 0) {
			return 0;
		}
		int entry = glyph < n ? glyph : n - 1;
		return u16(4 * entry);
	}

	/** The advance width of hmetric entry. */
	public int f(int entry) {
		return i(entry);
	}

	/** The left side bearing of the glyph. */
	public int leftSideBearing(int glyph) {
		int n = numberOfHMetrics();
		if (glyph < n) {
			return s16(4 * glyph + 2);
		}
		return s16(4 * n + 2 * (glyph - n));
	}
}
