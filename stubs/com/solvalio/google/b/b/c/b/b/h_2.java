package com.solvalio.google.b.b.c.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.b.d_2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The cmap table: a list of cmap subtables in the order of the table.
 */
public class h_2 extends d_2 {
	private List<f_2> cmaps;

	public h_2(int tag, byte[] data) {
		super(tag, data);
	}

	private List<f_2> cmaps() {
		if (cmaps == null) {
			cmaps = new ArrayList<f_2>();
			int num = u16(2);
			for (int i = 0; i < num; i++) {
				int rec = 4 + 8 * i;
				_f id = _f.b(u16(rec), u16(rec + 2));
				int offset = (int) u32(rec + 4);
				if (offset < data.length) {
					cmaps.add(f_2.parse(id, data, offset));
				}
			}
		}
		return cmaps;
	}

	/** Number of cmaps. */
	public int ze() {
		return cmaps().size();
	}

	/** The cmap at index. */
	public f_2 s(int index) {
		return cmaps().get(index);
	}

	/** The index of the cmap with the id, or -1. */
	public int c(_f id) {
		List<f_2> l = cmaps();
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).pj().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/** The cmap with the id, or null. */
	public f_2 b(_f id) {
		int i = c(id);
		return i < 0 ? null : cmaps().get(i);
	}

	/**
	 * Builds a cmap table holding one subtable for the id with the mapping: format 4 when all codes
	 * lie in the BMP, else format 12.
	 */
	public static h_2 b(int tag, _f id, Map<Integer, Integer> mapping) {
		TreeMap<Integer, Integer> m = new TreeMap<Integer, Integer>(mapping);
		boolean bmp = m.isEmpty() || m.lastKey() <= 0xffff;
		byte[] sub = bmp ? format4(m) : format12(m);
		byte[] out = new byte[12 + sub.length];
		put16(out, 0, 0);
		put16(out, 2, 1);
		put16(out, 4, id.platform);
		put16(out, 6, id.encoding);
		put32(out, 8, 12);
		System.arraycopy(sub, 0, out, 12, sub.length);
		return new h_2(tag, out);
	}

	private static byte[] format4(TreeMap<Integer, Integer> m) {
		// segments of consecutive codes with consecutive glyph ids
		List<int[]> segs = new ArrayList<int[]>();
		int[] cur = null;
		for (Map.Entry<Integer, Integer> e : m.entrySet()) {
			int c = e.getKey();
			int g = e.getValue();
			if (c >= 0xffff) {
				continue;
			}
			if (cur != null && c == cur[1] + 1 && g - c == cur[2]) {
				cur[1] = c;
			} else {
				cur = new int[] { c, c, g - c };
				segs.add(cur);
			}
		}
		segs.add(new int[] { 0xffff, 0xffff, 1 });
		int segCount = segs.size();
		int len = 16 + 8 * segCount;
		byte[] b = new byte[len];
		int entrySelector = 0;
		while ((1 << (entrySelector + 1)) <= segCount) {
			entrySelector++;
		}
		int searchRange = 2 * (1 << entrySelector);
		put16(b, 0, 4);
		put16(b, 2, len);
		put16(b, 4, 0);
		put16(b, 6, segCount * 2);
		put16(b, 8, searchRange);
		put16(b, 10, entrySelector);
		put16(b, 12, segCount * 2 - searchRange);
		int ends = 14;
		int starts = ends + 2 * segCount + 2;
		int deltas = starts + 2 * segCount;
		int ranges = deltas + 2 * segCount;
		for (int i = 0; i < segCount; i++) {
			int[] s = segs.get(i);
			put16(b, ends + 2 * i, s[1]);
			put16(b, starts + 2 * i, s[0]);
			put16(b, deltas + 2 * i, s[2] & 0xffff);
			put16(b, ranges + 2 * i, 0);
		}
		return b;
	}

	private static byte[] format12(TreeMap<Integer, Integer> m) {
		List<long[]> groups = new ArrayList<long[]>();
		long[] cur = null;
		for (Map.Entry<Integer, Integer> e : m.entrySet()) {
			long c = e.getKey();
			long g = e.getValue();
			if (cur != null && c == cur[1] + 1 && g == cur[2] + (c - cur[0])) {
				cur[1] = c;
			} else {
				cur = new long[] { c, c, g };
				groups.add(cur);
			}
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int len = 16 + 12 * groups.size();
		byte[] b = new byte[len];
		put16(b, 0, 12);
		put16(b, 2, 0);
		put32(b, 4, len);
		put32(b, 8, 0);
		put32(b, 12, groups.size());
		for (int i = 0; i < groups.size(); i++) {
			long[] g = groups.get(i);
			put32(b, 16 + 12 * i, g[0]);
			put32(b, 20 + 12 * i, g[1]);
			put32(b, 24 + 12 * i, g[2]);
		}
		bout.write(b, 0, b.length);
		return bout.toByteArray();
	}

	/**
	 * A cmap id: platform id and encoding id.
	 */
	public static final class _f {
		/** Windows Unicode BMP (3, 1). */
		public static final _f b = new _f(3, 1);

		final int platform;
		final int encoding;

		private _f(int platform, int encoding) {
			this.platform = platform;
			this.encoding = encoding;
		}

		public static _f b(int platform, int encoding) {
			return new _f(platform, encoding);
		}

		public int c() {
			return platform;
		}

		public int d() {
			return encoding;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof _f && ((_f) o).platform == platform && ((_f) o).encoding == encoding;
		}

		@Override
		public int hashCode() {
			return platform * 31 + encoding;
		}

		@Override
		public String toString() {
			return "cmap(" + platform + "," + encoding + ")";
		}
	}

	/** Builds a cmap table from its subtables. */
	public static class _e extends com.solvalio.google.b.b.c.b.d_2._b {
		private int version;
		private final java.util.LinkedHashMap<_f, f_2._c> subtables = new java.util.LinkedHashMap<_f, f_2._c>();

		public _e(int tag) {
			super(tag, 4);
		}

		/** Table version. */
		public void g(int version) {
			this.version = version;
		}

		/** A new subtable builder of the format for the platform/encoding id. */
		public f_2._c b(_f id, f_2._b format) {
			f_2._c builder;
			// Only format 4 can be built in this stub; other formats throw, unlike the library,
			// which also builds other formats, such as 12.
			if (format == f_2._b.Format4) {
				builder = new n_2._c();
			} else {
				throw new UnsupportedOperationException("cmap subtable format " + format.b() + " cannot be built");
			}
			subtables.put(id, builder);
			return builder;
		}

		@Override
		protected byte[] build() {
			java.util.List<_f> ids = new java.util.ArrayList<_f>(subtables.keySet());
			java.util.Collections.sort(ids, new java.util.Comparator<_f>() {
				@Override
				public int compare(_f a, _f b) {
					return a.platform != b.platform ? a.platform - b.platform : a.encoding - b.encoding;
				}
			});
			java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
			byte[] head = new byte[4 + 8 * ids.size()];
			put16(head, 0, version);
			put16(head, 2, ids.size());
			int rec = 4;
			for (_f id : ids) {
				byte[] sub = subtables.get(id).build();
				put16(head, rec, id.platform);
				put16(head, rec + 2, id.encoding);
				put32(head, rec + 4, head.length + body.size());
				body.write(sub, 0, sub.length);
				rec += 8;
			}
			byte[] out = java.util.Arrays.copyOf(head, head.length + body.size());
			System.arraycopy(body.toByteArray(), 0, out, head.length, body.size());
			return out;
		}
	}
}
