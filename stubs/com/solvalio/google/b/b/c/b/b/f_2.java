package com.solvalio.google.b.b.c.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * One cmap subtable: its platform/encoding id and its character code to glyph id mapping.
 * Iterating gives the character codes in ascending order.
 */
public class f_2 implements Iterable<Integer> {
	private final h_2._f id;
	private final int format;
	private final TreeMap<Integer, Integer> map;

	public f_2(h_2._f id, int format, TreeMap<Integer, Integer> map) {
		this.id = id;
		this.format = format;
		this.map = map;
	}

	/** The platform/encoding id. */
	public h_2._f pj() {
		return id;
	}

	public int format() {
		return format;
	}

	/** The glyph id of the character code, 0 when it is not mapped. */
	public int wc(int code) {
		Integer g = map.get(code);
		return g == null ? 0 : g.intValue();
	}

	public Map<Integer, Integer> mapping() {
		return map;
	}

	@Override
	public Iterator<Integer> iterator() {
		return map.keySet().iterator();
	}

	/** Parses the subtable at offset in the cmap table bytes (formats 0, 4, 6, 10, 12 and 13). */
	static f_2 parse(h_2._f id, byte[] d, int offset) {
		TreeMap<Integer, Integer> m = new TreeMap<Integer, Integer>();
		int format = com.solvalio.google.b.b.c.b.d_2.u16(d, offset);
		switch (format) {
		case 0:
			for (int c = 0; c < 256; c++) {
				int g = com.solvalio.google.b.b.c.b.d_2.u8(d, offset + 6 + c);
				if (g != 0) {
					m.put(c, g);
				}
			}
			break;
		case 4: {
			int segX2 = com.solvalio.google.b.b.c.b.d_2.u16(d, offset + 6);
			int ends = offset + 14;
			int starts = ends + segX2 + 2;
			int deltas = starts + segX2;
			int ranges = deltas + segX2;
			for (int i = 0; i < segX2 / 2; i++) {
				int end = com.solvalio.google.b.b.c.b.d_2.u16(d, ends + 2 * i);
				int start = com.solvalio.google.b.b.c.b.d_2.u16(d, starts + 2 * i);
				int delta = com.solvalio.google.b.b.c.b.d_2.u16(d, deltas + 2 * i);
				int rangeOffset = com.solvalio.google.b.b.c.b.d_2.u16(d, ranges + 2 * i);
				for (int c = start; c <= end && c != 0xffff; c++) {
					int g;
					if (rangeOffset == 0) {
						g = (c + delta) & 0xffff;
					} else {
						int pos = ranges + 2 * i + rangeOffset + 2 * (c - start);
						g = com.solvalio.google.b.b.c.b.d_2.u16(d, pos);
						if (g != 0) {
							g = (g + delta) & 0xffff;
						}
					}
					if (g != 0) {
						m.put(c, g);
					}
				}
			}
			break;
		}
		case 6: {
			int first = com.solvalio.google.b.b.c.b.d_2.u16(d, offset + 6);
			int count = com.solvalio.google.b.b.c.b.d_2.u16(d, offset + 8);
			for (int i = 0; i < count; i++) {
				int g = com.solvalio.google.b.b.c.b.d_2.u16(d, offset + 10 + 2 * i);
				if (g != 0) {
					m.put(first + i, g);
				}
			}
			break;
		}
		case 10: {
			int first = (int) com.solvalio.google.b.b.c.b.d_2.u32(d, offset + 12);
			int count = (int) com.solvalio.google.b.b.c.b.d_2.u32(d, offset + 16);
			for (int i = 0; i < count && offset + 20 + 2 * i < d.length; i++) {
				int g = com.solvalio.google.b.b.c.b.d_2.u16(d, offset + 20 + 2 * i);
				if (g != 0) {
					m.put(first + i, g);
				}
			}
			break;
		}
		case 12:
		case 13: {
			int groups = (int) com.solvalio.google.b.b.c.b.d_2.u32(d, offset + 12);
			for (int i = 0; i < groups; i++) {
				int p = offset + 16 + 12 * i;
				if (p + 12 > d.length) {
					break;
				}
				long start = com.solvalio.google.b.b.c.b.d_2.u32(d, p);
				long end = com.solvalio.google.b.b.c.b.d_2.u32(d, p + 4);
				int g = (int) com.solvalio.google.b.b.c.b.d_2.u32(d, p + 8);
				for (long c = start; c <= end && c <= 0x10FFFF; c++) {
					int gid = format == 12 ? g + (int) (c - start) : g;
					if (gid != 0) {
						m.put((int) c, gid);
					}
				}
			}
			break;
		}
		// Formats 2, 8 and 14 give an empty mapping in this stub, unlike the library, which reads
		// them.
		default:
			break;
		}
		return new f_2(id, format, m);
	}

	/** Subtable formats. */
	public enum _b {
		Format0(0), Format2(2), Format4(4), Format6(6), Format8(8), Format10(10), Format12(12), Format13(13), Format14(14);

		private final int value;

		_b(int value) {
			this.value = value;
		}

		public int b() {
			return value;
		}
	}

	/** Builds the bytes of one cmap subtable. */
	public abstract static class _c {
		/** The language field of the subtable. */
		protected int language;

		/** Sets the language. */
		public void ke(int language) {
			this.language = language;
		}

		/** The subtable bytes. */
		protected abstract byte[] build();
	}
}
