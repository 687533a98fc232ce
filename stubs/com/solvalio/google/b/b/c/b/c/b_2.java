package com.solvalio.google.b.b.c.b.c;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

/**
 * The glyf table.
 */
public class b_2 extends com.solvalio.google.b.b.c.b.d_2 {
	public b_2(int tag, byte[] data) {
		super(tag, data);
	}

	/** The glyph stored at offset with length bytes; a composite glyph comes as d_2. */
	public c_2 f(int offset, int length) {
		if (length <= 0 || offset < 0 || offset + length > data.length) {
			return new c_2(new byte[0]);
		}
		byte[] g = new byte[length];
		System.arraycopy(data, offset, g, 0, length);
		if ((short) u16(g, 0) < 0) {
			return new d_2(g);
		}
		return new c_2(g);
	}

	/** Offsets of the fields of a glyph record. */
	public enum _b {
		numberOfContours(0), xMin(2), yMin(4), xMax(6), yMax(8), simpleEndPtsOfCountours(10);

		public final int g;

		_b(int offset) {
			this.g = offset;
		}
	}

	/** Builds a glyf table from the glyph data written into it. */
	public static class _c extends com.solvalio.google.b.b.c.b.d_2._b {
		public _c(int tag) {
			super(tag, 0);
		}
	}
}
