package com.solvalio.google.b.b.c.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.b.d_2;

import java.util.EnumSet;

/**
 * The head table.
 */
public class i_2 extends d_2 {
	public i_2(int tag, byte[] data) {
		super(tag, data);
	}

	/** unitsPerEm */
	public int nb() {
		return u16(18);
	}

	/** xMin */
	public int jb() {
		return s16(36);
	}

	/** yMin */
	public int x() {
		return s16(38);
	}

	/** xMax */
	public int ab() {
		return s16(40);
	}

	/** yMax */
	public int gb() {
		return s16(42);
	}

	/** macStyle as raw bits */
	public int macStyle() {
		return u16(44);
	}

	/** indexToLocFormat: 0 for short offsets, 1 for long offsets */
	public int indexToLocFormat() {
		return s16(50);
	}

	/** The macStyle bits that are set. */
	public EnumSet<_b> bb() {
		EnumSet<_b> set = EnumSet.noneOf(_b.class);
		int bits = macStyle();
		for (_b s : _b.values()) {
			if ((bits & (1 << s.ordinal())) != 0) {
				set.add(s);
			}
		}
		return set;
	}

	/** A copy of this table with another indexToLocFormat. */
	public i_2 withIndexToLocFormat(int format) {
		byte[] b = data.clone();
		put16(b, 50, format);
		return new i_2(tag, b);
	}

	/** macStyle bits, in bit order. */
	public enum _b {
		Bold, Italic, Underline, Outline, Shadow, Condensed, Extended
	}
}
