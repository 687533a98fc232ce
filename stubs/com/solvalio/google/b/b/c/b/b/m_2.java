package com.solvalio.google.b.b.c.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.b.d_2;

/**
 * The OS/2 table.
 */
public class m_2 extends d_2 {
	public m_2(int tag, byte[] data) {
		super(tag, data);
	}

	/** version */
	public int hd() {
		return u16(0);
	}

	/** usWeightClass */
	public int yb() {
		return u16(4);
	}

	/** fsType (embedding permissions) */
	public int bc() {
		return u16(8);
	}

	/** panose, ten bytes */
	public byte[] kc() {
		byte[] p = new byte[10];
		for (int i = 0; i < 10; i++) {
			p[i] = (byte) u8(32 + i);
		}
		return p;
	}

	/** sTypoAscender */
	public int ub() {
		return s16(68);
	}

	/** sTypoDescender */
	public int ed() {
		return s16(70);
	}

	/** sTypoLineGap */
	public int gd() {
		return s16(72);
	}

	/** usWinAscent */
	public int gc() {
		return u16(74);
	}

	/** usWinDescent */
	public int fc() {
		return u16(76);
	}

	/** sxHeight (version 2 and later) */
	public int oc() {
		return s16(86);
	}

	/** sCapHeight (version 2 and later) */
	public int xc() {
		return s16(88);
	}

	/** Builds an OS/2 table; its length follows the version (78, 86 or 96 bytes). */
	public static class _i extends com.solvalio.google.b.b.c.b.d_2._b {
		public _i(int tag) {
			super(tag, 78);
		}

		/** The table version set. */
		public int ke() {
			return readU16(0);
		}

		/** PANOSE classification (10 bytes). */
		public void b(byte[] panose) {
			fd.b(32, java.util.Arrays.copyOf(panose, 10));
		}

		/** Vendor id (4 bytes). */
		public void c(byte[] vendorId) {
			fd.b(58, java.util.Arrays.copyOf(vendorId, 4));
		}

		/** version */
		public void ub(int value) {
			u16(0, value);
		}

		/** xAvgCharWidth */
		public void fb(int value) {
			u16(2, value);
		}

		/** usWeightClass */
		public void rb(int value) {
			u16(4, value);
		}

		/** usWidthClass */
		public void hb(int value) {
			u16(6, value);
		}

		/** fsType */
		public void eb(int value) {
			u16(8, value);
		}

		/** ySubscriptXSize */
		public void ac(int value) {
			u16(10, value);
		}

		/** ySubscriptYSize */
		public void mb(int value) {
			u16(12, value);
		}

		/** ySubscriptXOffset */
		public void lb(int value) {
			u16(14, value);
		}

		/** ySubscriptYOffset */
		public void yb(int value) {
			u16(16, value);
		}

		/** ySuperscriptXSize */
		public void sb(int value) {
			u16(18, value);
		}

		/** ySuperscriptYSize */
		public void bb(int value) {
			u16(20, value);
		}

		/** ySuperscriptXOffset */
		public void gb(int value) {
			u16(22, value);
		}

		/** ySuperscriptYOffset */
		public void xb(int value) {
			u16(24, value);
		}

		/** yStrikeoutSize */
		public void kb(int value) {
			u16(26, value);
		}

		/** yStrikeoutPosition */
		public void jb(int value) {
			u16(28, value);
		}

		/** sFamilyClass */
		public void vb(int value) {
			u16(30, value);
		}

		/** fsSelection */
		public void pb(int value) {
			u16(62, value);
		}

		/** usFirstCharIndex */
		public void ab(int value) {
			u16(64, value);
		}

		/** usLastCharIndex */
		public void ib(int value) {
			u16(66, value);
		}

		/** sTypoAscender */
		public void tb(int value) {
			u16(68, value);
		}

		/** sTypoDescender */
		public void bc(int value) {
			u16(70, value);
		}

		/** sTypoLineGap */
		public void ob(int value) {
			u16(72, value);
		}

		/** usWinAscent */
		public void qb(int value) {
			u16(74, value);
		}

		/** usWinDescent */
		public void zb(int value) {
			u16(76, value);
		}

		/** sxHeight */
		public void cb(int value) {
			u16(86, value);
		}

		/** sCapHeight */
		public void cc(int value) {
			u16(88, value);
		}

		/** usDefaultChar */
		public void db(int value) {
			u16(90, value);
		}

		/** usBreakChar */
		public void nb(int value) {
			u16(92, value);
		}

		/** usMaxContext */
		public void wb(int value) {
			u16(94, value);
		}

		/** ulUnicodeRange1 */
		public void n(long value) {
			u32(42, value);
		}

		/** ulUnicodeRange2 */
		public void m(long value) {
			u32(46, value);
		}

		/** ulUnicodeRange3 */
		public void l(long value) {
			u32(50, value);
		}

		/** ulUnicodeRange4 */
		public void k(long value) {
			u32(54, value);
		}

		/** ulCodePageRange1 */
		public void p(long value) {
			u32(78, value);
		}

		/** ulCodePageRange2 */
		public void o(long value) {
			u32(82, value);
		}

		@Override
		protected byte[] build() {
			int version = ke();
			int length = version == 0 ? 78 : version == 1 ? 86 : 96;
			return java.util.Arrays.copyOf(fd.toBytes(), length);
		}
	}
}
