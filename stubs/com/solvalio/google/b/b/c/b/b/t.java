package com.solvalio.google.b.b.c.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.b.d_2;

/**
 * The maxp table.
 */
public class t extends d_2 {
	public t(int tag, byte[] data) {
		super(tag, data);
	}

	/** numGlyphs */
	public int ce() {
		return u16(4);
	}

	/** A copy of this table with another numGlyphs. */
	public t withNumGlyphs(int count) {
		byte[] b = data.clone();
		put16(b, 4, count);
		return new t(tag, b);
	}
}
