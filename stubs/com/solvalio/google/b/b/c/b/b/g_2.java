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
}
