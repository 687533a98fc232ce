package com.solvalio.google.b.b.c.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.pdfWeb.svg.SvgFontWriter calls to build font tables.
 */

import java.util.ArrayList;
import java.util.List;

/**
 * The cmap subtable format 4 (segment mapping to delta values).
 */
public final class n_2 {
	private n_2() {
	}

	/** Builds a format 4 subtable from its segments (the last one must end at 0xFFFF). */
	public static class _c extends f_2._c {
		private List<_b> segments = new ArrayList<_b>();

		/** Sets the segments, in ascending code order. */
		public void l(List<_b> segments) {
			this.segments = new ArrayList<_b>(segments);
		}

		@Override
		protected byte[] build() {
			int segCount = segments.size();
			int entrySelector = 0;
			while ((1 << (entrySelector + 1)) <= segCount) {
				entrySelector++;
			}
			int searchRange = 2 * (1 << entrySelector);
			// No glyphIdArray is written, so a segment with a nonzero rangeOffset points past the
			// end of the subtable. The sfntly format 4 builder writes that array after the range
			// offsets.
			int length = 16 + 8 * segCount;
			byte[] b = new byte[length];
			com.solvalio.google.b.b.c.b.d_2.put16(b, 0, 4);
			com.solvalio.google.b.b.c.b.d_2.put16(b, 2, length);
			com.solvalio.google.b.b.c.b.d_2.put16(b, 4, language);
			com.solvalio.google.b.b.c.b.d_2.put16(b, 6, 2 * segCount);
			com.solvalio.google.b.b.c.b.d_2.put16(b, 8, searchRange);
			com.solvalio.google.b.b.c.b.d_2.put16(b, 10, entrySelector);
			com.solvalio.google.b.b.c.b.d_2.put16(b, 12, 2 * segCount - searchRange);
			int endCodes = 14;
			int startCodes = endCodes + 2 * segCount + 2;
			int deltas = startCodes + 2 * segCount;
			int rangeOffsets = deltas + 2 * segCount;
			for (int i = 0; i < segCount; i++) {
				_b s = segments.get(i);
				com.solvalio.google.b.b.c.b.d_2.put16(b, endCodes + 2 * i, s.end);
				com.solvalio.google.b.b.c.b.d_2.put16(b, startCodes + 2 * i, s.start);
				com.solvalio.google.b.b.c.b.d_2.put16(b, deltas + 2 * i, s.delta);
				com.solvalio.google.b.b.c.b.d_2.put16(b, rangeOffsets + 2 * i, s.rangeOffset);
			}
			return b;
		}

		/** One segment: a code range mapped by a delta (or through a range offset). */
		public static class _b {
			private final int start;
			private int end;
			private final int delta;
			private final int rangeOffset;

			public _b(int start, int end, int delta, int rangeOffset) {
				this.start = start;
				this.end = end;
				this.delta = delta;
				this.rangeOffset = rangeOffset;
			}

			/** The id delta. */
			public int c() {
				return delta;
			}

			/** Sets the end code. */
			public void b(int end) {
				this.end = end;
			}
		}
	}
}
