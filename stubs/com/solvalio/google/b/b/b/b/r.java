package com.solvalio.google.b.b.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.c_2;
import com.solvalio.google.b.b.c.d_2;

/**
 * Subsetter whose kept glyphs get new ids 0..n-1 in ascending order of their old ids.
 */
public class r extends s {
	public r(d_2 font, c_2 factory) {
		super(font, factory);
	}

	@Override
	protected boolean renumber() {
		return true;
	}

}
