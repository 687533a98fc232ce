package com.solvalio.google.b.b.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.c_2;
import com.solvalio.google.b.b.c.d_2;

/**
 * Subsetter that keeps the glyph ids; glyphs not kept are left empty.
 */
public class b_2 extends s {
	public b_2(d_2 font, c_2 factory) {
		super(font, factory);
	}

	@Override
	protected boolean renumber() {
		return false;
	}

}
