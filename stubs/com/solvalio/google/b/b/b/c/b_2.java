package com.solvalio.google.b.b.b.c;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.b.b.s;
import com.solvalio.google.b.b.c.b.b.f_2;
import com.solvalio.google.b.b.c.b.b.h_2;
import com.solvalio.google.b.b.c.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Finds the glyphs that a text needs.
 */
public final class b_2 {
	private b_2() {
	}

	/**
	 * The sorted glyph ids for the characters of the text through the font's Unicode cmap (3/1,
	 * 3/10, 0/x, then 3/0), with glyph 0 and the components of composite glyphs.
	 */
	public static List<Integer> b(d_2 font, String chars) {
		h_2 cmapTable = (h_2) font.b(com.solvalio.google.b.b.c.b_2.k);
		f_2 cmap = null;
		if (cmapTable != null) {
			int[][] prefs = { { 3, 1 }, { 3, 10 }, { 0, 4 }, { 0, 3 }, { 0, 2 }, { 0, 1 }, { 0, 0 }, { 3, 0 } };
			for (int[] p : prefs) {
				cmap = cmapTable.b(h_2._f.b(p[0], p[1]));
				if (cmap != null) {
					break;
				}
			}
			if (cmap == null && cmapTable.ze() > 0) {
				cmap = cmapTable.s(0);
			}
		}
		return b(font, chars, cmap);
	}

	/**
	 * The sorted glyph ids for the characters of the text through the cmap, with glyph 0 and the
	 * components of composite glyphs. In a symbol cmap (3/0) a character not found is also tried
	 * in the 0xF000 range.
	 */
	public static List<Integer> b(d_2 font, String chars, f_2 cmap) {
		Set<Integer> glyphs = new TreeSet<Integer>();
		if (cmap != null && chars != null) {
			boolean symbol = cmap.pj().c() == 3 && cmap.pj().d() == 0;
			int i = 0;
			while (i < chars.length()) {
				int cp = chars.codePointAt(i);
				i += Character.charCount(cp);
				int g = cmap.wc(cp);
				if (g == 0 && symbol && cp <= 0xff) {
					g = cmap.wc(0xF000 | cp);
				}
				if (g != 0) {
					glyphs.add(g);
				}
			}
		}
		return new ArrayList<Integer>(s.closure(font, glyphs));
	}
}
