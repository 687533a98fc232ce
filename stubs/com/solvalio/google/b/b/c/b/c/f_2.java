package com.solvalio.google.b.b.c.b.c;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

/**
 * The loca table: numGlyphs + 1 offsets into glyf, short (halved) or long as head says.
 */
public class f_2 extends com.solvalio.google.b.b.c.b.d_2 {
	public f_2(int tag, byte[] data) {
		super(tag, data);
	}

	private boolean longOffsets() {
		if (font != null) {
			com.solvalio.google.b.b.c.b.b.i_2 head = (com.solvalio.google.b.b.c.b.b.i_2) font.b(com.solvalio.google.b.b.c.b_2.q);
			if (head != null) {
				return head.indexToLocFormat() == 1;
			}
		}
		return false;
	}

	/** Number of glyphs the table holds offsets for. */
	public int glyphCount() {
		return data.length / (longOffsets() ? 4 : 2) - 1;
	}

	/** The offset of the glyph in glyf. */
	public int k(int glyph) {
		if (glyph < 0 || glyph > glyphCount()) {
			throw new IndexOutOfBoundsException("Glyph id " + glyph + " out of range");
		}
		return longOffsets() ? (int) u32(4 * glyph) : 2 * u16(2 * glyph);
	}

	/** The length of the glyph in glyf. */
	public int l(int glyph) {
		return k(glyph + 1) - k(glyph);
	}

	/** A long-format loca table for the offsets. */
	public static f_2 b(int tag, int[] offsets) {
		byte[] b = new byte[4 * offsets.length];
		for (int i = 0; i < offsets.length; i++) {
			put32(b, 4 * i, offsets[i]);
		}
		return new f_2(tag, b);
	}

	/** Builds a loca table from the glyph offsets. */
	public static class _b extends com.solvalio.google.b.b.c.b.d_2._b {
		private com.solvalio.google.b.b.c.b.b.i_2._g format = com.solvalio.google.b.b.c.b.b.i_2._g.longOffset;
		private int numGlyphs;
		private java.util.List<Integer> offsets = new java.util.ArrayList<Integer>();

		public _b(int tag) {
			super(tag, 0);
		}

		/** Sets the offset format. */
		public void b(com.solvalio.google.b.b.c.b.b.i_2._g format) {
			this.format = format;
		}

		/** Sets the number of glyphs. */
		public void f(int numGlyphs) {
			this.numGlyphs = numGlyphs;
		}

		/** Sets the offsets: one per glyph and the end of the last glyph. */
		public void b(java.util.List<Integer> offsets) {
			this.offsets = new java.util.ArrayList<Integer>(offsets);
		}

		@Override
		protected byte[] build() {
			int count = Math.max(offsets.size(), numGlyphs + 1);
			boolean shortFormat = format == com.solvalio.google.b.b.c.b.b.i_2._g.shortOffset;
			byte[] b = new byte[count * (shortFormat ? 2 : 4)];
			int last = 0;
			for (int i = 0; i < count; i++) {
				int off = i < offsets.size() ? offsets.get(i) : last;
				last = off;
				if (shortFormat) {
					put16(b, 2 * i, off / 2);
				} else {
					put32(b, 4 * i, off);
				}
			}
			return b;
		}
	}
}
