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

	/** Formats of the loca table offsets. */
	public enum _g {
		shortOffset(0), longOffset(1);

		private final int value;

		_g(int value) {
			this.value = value;
		}

		public int b() {
			return value;
		}
	}

	/** Builds a head table (54 bytes). */
	public static class _f extends com.solvalio.google.b.b.c.b.d_2._b {
		public _f(int tag) {
			super(tag, 54);
		}

		/** Table version (Fixed). */
		public void y(int version) {
			u32(0, version);
		}

		/** Font revision (Fixed). */
		public void q(int revision) {
			u32(4, revision);
		}

		/** Magic number. */
		public void j(long magic) {
			u32(12, magic);
		}

		/** Clears the checksum adjustment; the font writer computes it. */
		public void ad() {
			u32(8, 0);
		}

		public void n(int flags) {
			u16(16, flags);
		}

		public void v(int unitsPerEm) {
			u16(18, unitsPerEm);
		}

		/** Created date, seconds since 1904. */
		public void i(long created) {
			u32(20, created >>> 32);
			u32(24, created & 0xffffffffL);
		}

		/** Modified date, seconds since 1904. */
		public void h(long modified) {
			u32(28, modified >>> 32);
			u32(32, modified & 0xffffffffL);
		}

		public void r(int xMin) {
			u16(36, xMin);
		}

		public void t(int yMin) {
			u16(38, yMin);
		}

		public void u(int xMax) {
			u16(40, xMax);
		}

		public void w(int yMax) {
			u16(42, yMax);
		}

		public void s(int macStyle) {
			u16(44, macStyle);
		}

		public void m(int lowestRecPPEM) {
			u16(46, lowestRecPPEM);
		}

		public void p(int fontDirectionHint) {
			u16(48, fontDirectionHint);
		}

		public void o(int indexToLocFormat) {
			u16(50, indexToLocFormat);
		}

		public void x(int glyphDataFormat) {
			u16(52, glyphDataFormat);
		}
	}
}
