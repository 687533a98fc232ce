package com.solvalio.google.b.b.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.c_2;
import com.solvalio.google.b.b.c.d_2;

/**
 * Strips hinting: removes the instructions of every glyph (and drops the tables named for removal), keeping glyph ids.
 */
public class g_2 extends s {
	public g_2(d_2 font, c_2 factory) {
		super(font, factory);
	}

	@Override
	protected boolean renumber() {
		return false;
	}

	@Override
	protected boolean stripHints() {
		return true;
	}
}
