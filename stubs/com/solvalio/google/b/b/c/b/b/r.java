package com.solvalio.google.b.b.c.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.b.d_2;

/**
 * The hhea table.
 */
public class r extends d_2 {
	public r(int tag, byte[] data) {
		super(tag, data);
	}

	/** ascender */
	public int sd() {
		return s16(4);
	}

	/** descender */
	public int nd() {
		return s16(6);
	}

	/** lineGap */
	public int md() {
		return s16(8);
	}

	/** advanceWidthMax */
	public int qd() {
		return u16(10);
	}

	/** caretSlopeRise */
	public int ud() {
		return s16(18);
	}

	/** caretSlopeRun */
	public int pd() {
		return s16(20);
	}

	/** numberOfHMetrics */
	public int numberOfHMetrics() {
		return u16(34);
	}

	/** A copy of this table with another numberOfHMetrics. */
	public r withNumberOfHMetrics(int count) {
		byte[] b = data.clone();
		put16(b, 34, count);
		return new r(tag, b);
	}
}
