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
}
