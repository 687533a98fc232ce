package com.solvalio.google.b.b.c.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.b.d_2;

/**
 * The post table.
 */
public class g_2 extends d_2 {
	public g_2(int tag, byte[] data) {
		super(tag, data);
	}

	/** italicAngle in degrees (the table holds it as 16.16 fixed). */
	public double r() {
		return ((int) u32(4)) / 65536.0;
	}

	/** A version 3 post table (no glyph names) with the same header values. */
	public g_2 withoutGlyphNames() {
		byte[] b = new byte[32];
		System.arraycopy(data, 0, b, 0, Math.min(32, data.length));
		put32(b, 0, 0x00030000L);
		return new g_2(tag, b);
	}

	/** Builds a post table: the 32-byte header, then (version 2.0) the glyph names data. */
	public static class _c extends com.solvalio.google.b.b.c.b.d_2._b {
		public _c(int tag) {
			super(tag, 32);
		}

		/** Version (Fixed). */
		public void h(int version) {
			u32(0, version);
		}

		/** Italic angle (Fixed). */
		public void l(int italicAngle) {
			u32(4, italicAngle);
		}

		public void j(int underlinePosition) {
			u16(8, underlinePosition);
		}

		public void k(int underlineThickness) {
			u16(10, underlineThickness);
		}

		public void d(boolean fixedPitch) {
			u32(12, fixedPitch ? 1 : 0);
		}

		public void d(long minMemType42) {
			u32(16, minMemType42);
		}

		public void b(long maxMemType42) {
			u32(20, maxMemType42);
		}

		public void e(long minMemType1) {
			u32(24, minMemType1);
		}

		public void c(long maxMemType1) {
			u32(28, maxMemType1);
		}

		/** Number of glyphs (version 2.0). */
		public void i(int numGlyphs) {
			u16(32, numGlyphs);
		}

		/** The table data, written at offsets from the table start. */
		public com.solvalio.google.b.b.c.d.i_2 c() {
			return fd;
		}
	}
}
