/*
 * Parses the name records lazily on the first call to iterator() and caches them for later
 * iterations. Names on platforms 0 and 3 are decoded as UTF-16BE and all others as ISO-8859-1, and
 * a record whose string runs past the table data gets a null value. The builder keys each record
 * by its platform, encoding, language and name ids, so build() writes them in that order. It then
 * writes a format 0 header, the 12-byte records, and the concatenated strings.
 */
package com.solvalio.google.b.b.c.b.b;

/*
 * Small replacement for an outside font library that no registry serves: only the members that
 * com.solvalio.sfntly.QSfntly calls, reading the sfnt tables, keeping one cmap, subsetting and
 * writing the font.
 */

import com.solvalio.google.b.b.c.b.d_2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The name table.
 */
public class s extends d_2 implements Iterable<s._b> {
	private List<_b> names;

	public s(int tag, byte[] data) {
		super(tag, data);
	}

	@Override
	public Iterator<_b> iterator() {
		if (names == null) {
			names = new ArrayList<_b>();
			int count = u16(2);
			int strings = u16(4);
			for (int i = 0; i < count; i++) {
				int rec = 6 + 12 * i;
				if (rec + 12 > data.length) {
					break;
				}
				int platform = u16(rec);
				int encoding = u16(rec + 2);
				int language = u16(rec + 4);
				int nameId = u16(rec + 6);
				int length = u16(rec + 8);
				int offset = strings + u16(rec + 10);
				String value = null;
				if (offset + length <= data.length) {
					Charset cs;
					if (platform == 0 || platform == 3) {
						cs = StandardCharsets.UTF_16BE;
					} else {
						cs = StandardCharsets.ISO_8859_1;
					}
					value = new String(data, offset, length, cs);
				}
				names.add(new _b(platform, encoding, language, nameId, value));
			}
		}
		return names.iterator();
	}

	/**
	 * One name record.
	 */
	public static class _b {
		private final int platform;
		private final int encoding;
		private final int language;
		private final int nameId;
		private final String value;

		_b(int platform, int encoding, int language, int nameId, String value) {
			this.platform = platform;
			this.encoding = encoding;
			this.language = language;
			this.nameId = nameId;
			this.value = value;
		}

		/** name id */
		public int b() {
			return nameId;
		}

		/** the name, or null when it lies outside the table */
		public String f() {
			return value;
		}

		/** language id */
		public int h() {
			return language;
		}

		public int c() {
			return platform;
		}

		public int d() {
			return encoding;
		}
	}

	/** Name ids. */
	public enum _e {
		Unknown(-1), CopyrightNotice(0), FontFamilyName(1), FontSubfamilyName(2), UniqueFontIdentifier(3), FullFontName(4), VersionString(5), PostscriptName(6), Trademark(7), ManufacturerName(8), Designer(9), Description(10), VendorURL(11), DesignerURL(12), LicenseDescription(13), LicenseInfoURL(14), Reserved15(15), PreferredFamily(16), PreferredSubfamily(17), CompatibleFullName(18), SampleText(19), PostscriptCID(20), WWSFamilyName(21), WWSSubfamilyName(22);

		private final int value;

		_e(int value) {
			this.value = value;
		}

		public int b() {
			return value;
		}

		/** The name id with the value, or Unknown. */
		public static _e c(int value) {
			for (_e e : values()) {
				if (e.value == value) {
					return e;
				}
			}
			return Unknown;
		}
	}

	/** Windows language ids. */
	public enum _h {
		English_UnitedStates(0x0409), English_UnitedKingdom(0x0809), English_Canada(0x1009), Chinese_PeoplesRepublicOfChina(0x0804), Chinese_Taiwan(0x0404), French_France(0x040C), French_Canada(0x0C0C), French_Switzerland(0x100C), German_Germany(0x0407), German_Switzerland(0x0807), Italian_Italy(0x0410), Italian_Switzerland(0x0810), Japanese_Japan(0x0411), Korean_Korea(0x0412);

		private final int value;

		_h(int value) {
			this.value = value;
		}

		public int b() {
			return value;
		}
	}

	/** Builds a name table (format 0) from its name records. */
	public static class _l extends com.solvalio.google.b.b.c.b.d_2._b {
		private final java.util.TreeMap<Long, _m> names = new java.util.TreeMap<Long, _m>();

		public _l(int tag) {
			super(tag, 6);
		}

		/** The builder of the name record with the ids, created when new. */
		public _m d(int platformId, int encodingId, int languageId, int nameId) {
			long key = ((long) platformId << 48) | ((long) encodingId << 32) | ((long) languageId << 16) | nameId;
			_m m = names.get(key);
			if (m == null) {
				m = new _m(platformId, encodingId, languageId, nameId);
				names.put(key, m);
			}
			return m;
		}

		@Override
		protected byte[] build() {
			java.io.ByteArrayOutputStream strings = new java.io.ByteArrayOutputStream();
			int count = names.size();
			byte[] head = new byte[6 + 12 * count];
			put16(head, 0, 0);
			put16(head, 2, count);
			put16(head, 4, head.length);
			int rec = 6;
			for (_m m : names.values()) {
				byte[] bytes = m.bytes();
				put16(head, rec, m.platformId);
				put16(head, rec + 2, m.encodingId);
				put16(head, rec + 4, m.languageId);
				put16(head, rec + 6, m.nameId);
				put16(head, rec + 8, bytes.length);
				put16(head, rec + 10, strings.size());
				strings.write(bytes, 0, bytes.length);
				rec += 12;
			}
			byte[] out = java.util.Arrays.copyOf(head, head.length + strings.size());
			System.arraycopy(strings.toByteArray(), 0, out, head.length, strings.size());
			return out;
		}
	}

	/** One name record being built. */
	public static class _m {
		final int platformId;
		final int encodingId;
		final int languageId;
		final int nameId;
		private String name = "";

		_m(int platformId, int encodingId, int languageId, int nameId) {
			this.platformId = platformId;
			this.encodingId = encodingId;
			this.languageId = languageId;
			this.nameId = nameId;
		}

		/** Sets the name string. */
		public void b(String name) {
			this.name = name == null ? "" : name;
		}

		/** UTF-16BE for the Unicode and Windows platforms, ISO-8859-1 (Roman) otherwise. */
		byte[] bytes() {
			if (platformId == 0 || platformId == 3) {
				return name.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
			}
			return name.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		}
	}
}
