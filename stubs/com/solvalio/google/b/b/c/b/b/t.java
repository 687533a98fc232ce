package com.solvalio.google.b.b.c.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.b.d_2;

/**
 * The maxp table.
 */
public class t extends d_2 {
	public t(int tag, byte[] data) {
		super(tag, data);
	}

	/** numGlyphs */
	public int ce() {
		return u16(4);
	}

	/** A copy of this table with another numGlyphs. */
	public t withNumGlyphs(int count) {
		byte[] b = data.clone();
		put16(b, 4, count);
		return new t(tag, b);
	}

	/** Builds a maxp table, version 1.0 (32 bytes). */
	public static class _c extends com.solvalio.google.b.b.c.b.d_2._b {
		public _c(int tag) {
			super(tag, 32);
		}

		/** Table version (Fixed). */
		public void uc(int version) {
			u32(0, version);
		}

		public void gd(int numGlyphs) {
			u16(4, numGlyphs);
		}

		public void fd(int maxPoints) {
			u16(6, maxPoints);
		}

		public void xc(int maxContours) {
			u16(8, maxContours);
		}

		public void bd(int maxCompositePoints) {
			u16(10, maxCompositePoints);
		}

		public void yc(int maxCompositeContours) {
			u16(12, maxCompositeContours);
		}

		public void tc(int maxZones) {
			u16(14, maxZones);
		}

		public void zc(int maxTwilightPoints) {
			u16(16, maxTwilightPoints);
		}

		public void cd(int maxStorage) {
			u16(18, maxStorage);
		}

		public void wc(int maxFunctionDefs) {
			u16(20, maxFunctionDefs);
		}

		public void ed(int maxInstructionDefs) {
			u16(22, maxInstructionDefs);
		}

		public void dd(int maxStackElements) {
			u16(24, maxStackElements);
		}

		public void ad(int maxSizeOfInstructions) {
			u16(26, maxSizeOfInstructions);
		}

		public void sc(int maxComponentElements) {
			u16(28, maxComponentElements);
		}

		public void vc(int maxComponentDepth) {
			u16(30, maxComponentDepth);
		}
	}
}
