package com.solvalio.google.b.b.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.pdfWeb.svg.SvgFontWriter calls to build font tables.
 */

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal metrics of a new font: b() puts the hmtx table into the font builder.
 */
public class n_2 {
	private final com.solvalio.google.b.b.c.d_2._g fontBuilder;
	private final List<_b> metrics;

	public n_2(com.solvalio.google.b.b.c.d_2._g fontBuilder, List<_b> metrics) {
		this.fontBuilder = fontBuilder;
		this.metrics = new ArrayList<_b>(metrics);
	}

	/** Builds the hmtx table (one full metric per glyph) into the font builder. */
	public void b() {
		byte[] data = new byte[4 * metrics.size()];
		int pos = 0;
		for (_b m : metrics) {
			com.solvalio.google.b.b.c.b.d_2.put16(data, pos, m.advance);
			com.solvalio.google.b.b.c.b.d_2.put16(data, pos + 2, m.lsb);
			pos += 4;
		}
		fontBuilder.put(com.solvalio.google.b.b.c.c_2.c(com.solvalio.google.b.b.c.b_2.vb, data));
	}

	/** Advance width and left side bearing of one glyph. */
	public static class _b {
		final int advance;
		final int lsb;

		public _b(int advance, int lsb) {
			this.advance = advance;
			this.lsb = lsb;
		}
	}
}
