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

	/** Builds an hhea table (36 bytes). */
	public static class _c extends com.solvalio.google.b.b.c.b.d_2._b {
		public _c(int tag) {
			super(tag, 36);
		}

		/** Table version (Fixed). */
		public void hc(int version) {
			u32(0, version);
		}

		public void oc(int ascender) {
			u16(4, ascender);
		}

		public void nc(int descender) {
			u16(6, descender);
		}

		public void gc(int lineGap) {
			u16(8, lineGap);
		}

		public void qc(int advanceWidthMax) {
			u16(10, advanceWidthMax);
		}

		public void jc(int minLeftSideBearing) {
			u16(12, minLeftSideBearing);
		}

		public void fc(int minRightSideBearing) {
			u16(14, minRightSideBearing);
		}

		public void mc(int xMaxExtent) {
			u16(16, xMaxExtent);
		}

		public void pc(int caretSlopeRise) {
			u16(18, caretSlopeRise);
		}

		public void ic(int caretSlopeRun) {
			u16(20, caretSlopeRun);
		}

		public void kc(int caretOffset) {
			u16(22, caretOffset);
		}

		public void rc(int metricDataFormat) {
			u16(32, metricDataFormat);
		}

		public void lc(int numberOfHMetrics) {
			u16(34, numberOfHMetrics);
		}
	}
}
