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
}
