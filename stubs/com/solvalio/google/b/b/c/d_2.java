package com.solvalio.google.b.b.c;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * A font: its sfnt version and its tables by tag.
 */
public class d_2 {
	private final long sfntVersion;
	private final Map<Integer, com.solvalio.google.b.b.c.b.d_2> tables = new TreeMap<Integer, com.solvalio.google.b.b.c.b.d_2>();

	d_2(long sfntVersion, Collection<com.solvalio.google.b.b.c.b.d_2> tableList) {
		this.sfntVersion = sfntVersion;
		for (com.solvalio.google.b.b.c.b.d_2 t : tableList) {
			tables.put(t.tag(), t);
		}
		for (com.solvalio.google.b.b.c.b.d_2 t : tables.values()) {
			t.attach(this);
		}
	}

	/** The table with the tag, or null. */
	public com.solvalio.google.b.b.c.b.d_2 b(int tag) {
		return tables.get(tag);
	}

	public long sfntVersion() {
		return sfntVersion;
	}

	/** The tables in tag order. */
	public Collection<com.solvalio.google.b.b.c.b.d_2> tables() {
		return tables.values();
	}

	/** Platform ids. */
	public enum _c {
		Unicode(0), Macintosh(1), ISO(2), Windows(3), Custom(4);

		private final int value;

		_c(int value) {
			this.value = value;
		}

		public int b() {
			return value;
		}
	}

	/** Encoding ids of the Unicode platform. */
	public enum _d {
		Unicode1_0(0), Unicode1_1(1), ISO10646(2), Unicode2_0_BMP(3), Unicode2_0(4), UnicodeVariationSequences(5), UnicodeFull(6);

		private final int value;

		_d(int value) {
			this.value = value;
		}

		public int b() {
			return value;
		}
	}

	/** Encoding ids of the Windows platform. */
	public enum _e {
		Symbol(0), UnicodeUCS2(1), ShiftJIS(2), PRC(3), Big5(4), Wansung(5), Johab(6), UnicodeUCS4(10);

		private final int value;

		_e(int value) {
			this.value = value;
		}

		public int b() {
			return value;
		}
	}

	/**
	 * Collects the tables of a new font; d() builds it.
	 */
	public static class _g {
		private final long sfntVersion;
		private final Map<Integer, com.solvalio.google.b.b.c.b.d_2> tables = new TreeMap<Integer, com.solvalio.google.b.b.c.b.d_2>();
		private final Map<Integer, com.solvalio.google.b.b.c.b.d_2._b> builders = new TreeMap<Integer, com.solvalio.google.b.b.c.b.d_2._b>();

		public _g(long sfntVersion) {
			this.sfntVersion = sfntVersion;
		}

		public void put(com.solvalio.google.b.b.c.b.d_2 table) {
			tables.put(table.tag(), table);
		}

		public void remove(int tag) {
			tables.remove(tag);
		}

		public com.solvalio.google.b.b.c.b.d_2 get(int tag) {
			return tables.get(tag);
		}

		/**
		 * A new builder for the table with the tag; d() builds its table into the font (it
		 * replaces a table put with the same tag).
		 */
		public com.solvalio.google.b.b.c.b.d_2._b e(int tag) {
			com.solvalio.google.b.b.c.b.d_2._b builder;
			if (tag == b_2.q) {
				builder = new com.solvalio.google.b.b.c.b.b.i_2._f(tag);
			} else if (tag == b_2.lb) {
				builder = new com.solvalio.google.b.b.c.b.b.r._c(tag);
			} else if (tag == b_2.i) {
				builder = new com.solvalio.google.b.b.c.b.b.t._c(tag);
			} else if (tag == b_2.p) {
				builder = new com.solvalio.google.b.b.c.b.b.m_2._i(tag);
			} else if (tag == b_2.v) {
				builder = new com.solvalio.google.b.b.c.b.b.g_2._c(tag);
			} else if (tag == b_2.o) {
				builder = new com.solvalio.google.b.b.c.b.b.s._l(tag);
			} else if (tag == b_2.k) {
				builder = new com.solvalio.google.b.b.c.b.b.h_2._e(tag);
			} else if (tag == b_2.l) {
				builder = new com.solvalio.google.b.b.c.b.c.b_2._c(tag);
			} else if (tag == b_2.f) {
				builder = new com.solvalio.google.b.b.c.b.c.f_2._b(tag);
			} else {
				builder = new com.solvalio.google.b.b.c.b.d_2._b(tag);
			}
			builders.put(tag, builder);
			return builder;
		}

		public d_2 d() {
			Map<Integer, com.solvalio.google.b.b.c.b.d_2> all = new TreeMap<Integer, com.solvalio.google.b.b.c.b.d_2>(tables);
			for (com.solvalio.google.b.b.c.b.d_2._b builder : builders.values()) {
				all.put(builder.tag(), builder.buildTable());
			}
			return new d_2(sfntVersion, all.values());
		}
	}
}
