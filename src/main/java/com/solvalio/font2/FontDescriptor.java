/*
 * Mutable record for a named font: charset, format kind, weight, flags, panose, width and
 * Unicode-range bytes, style booleans and a priority. The constructor fills in defaults.
 * styleFlags and key combine the name and bold/italic state into a lookup string, and the display
 * methods add style suffixes to a name.
 */
package com.solvalio.font2;

public class FontDescriptor {

	/**
	 * The descriptor's font family name.
	 */
	public String name;

	public String altName;

	public byte charset;

	public static final byte KIND_UNKNOWN = 0;
	public static final byte KIND_TYPE1 = 1;
	public static final byte KIND_TRUETYPE = 2;

	public byte format;

	public static final byte CLASS_NONE = 0;
	public static final byte CLASS_SERIF = 1;
	public static final byte CLASS_SANS = 2;
	public static final byte CLASS_SCRIPT = 3;
	public static final byte CLASS_DECORATIVE = 4;
	public static final byte CLASS_SYMBOL = 5;

	public short weight;
	public static final short WEIGHT_NORMAL = 400;
	public static final short WEIGHT_BOLD = 700;

	public boolean symbolic;

	public int flags;

	public static final int TAG_0 = 0;
	public static final int TAG_1 = 1;
	public static final int TAG_2 = 2;
	public static final int TAG_77 = 77;
	public static final int TAG_128 = 128;
	public static final int TAG_129 = 129;
	public static final int TAG_129_ALT = 129;
	public static final int TAG_130 = 130;
	public static final int TAG_134 = 134;
	public static final int TAG_136 = 136;
	public static final int TAG_161 = 161;
	public static final int TAG_162 = 162;
	public static final int TAG_163 = 163;
	public static final int TAG_177 = 177;
	public static final int TAG_178 = 178;
	public static final int TAG_186 = 186;
	public static final int TAG_204 = 204;
	public static final int TAG_222 = 222;
	public static final int TAG_238 = 238;
	public static final int TAG_255 = 255;

	public byte[] panose;

	public byte[] widths;

	public byte[] unicodeRanges;

	public float sizeRatio;

	public boolean bold;

	public boolean italic;

	public boolean subscript;

	public boolean superscript;

	public int priority;

	/**
	 * Defaults: weight 400, no bold or italic, sizeRatio -1, priority 100, and fixed-size zeroed
	 * arrays of 10 panose, 16 width and 8 Unicode-range bytes.
	 */
	public FontDescriptor(String aName) {
		name = aName;
		sizeRatio = -1;
		weight = WEIGHT_NORMAL;
		bold = false;
		italic = false;
		altName = null;
		charset = 0;

		format = KIND_UNKNOWN;
		flags = 0;
		symbolic = false;
		panose = new byte[10];
		for (int i = 0; i < 10; i++) {
			panose[i] = 0;
		}
		widths = new byte[16];
		for (int i = 0; i < 16; i++) {
			widths[i] = 0;
		}
		unicodeRanges = new byte[8];
		for (int i = 0; i < 8; i++) {
			unicodeRanges[i] = 0;
		}

		subscript = false;
		superscript = false;

		priority = 100;
	}

	/**
	 * @return bit 0 set for bold, bit 1 set for italic
	 */
	public int styleFlags() {
		// The result ranges from 0 to 3, so bold plus italic gives 3.
		int ret = 0;
		if (bold) {
			ret |= 1;
		}
		if (italic) {
			ret |= 2;
		}
		return ret;
	}

	/**
	 * For example, "Arial" in bold italic gives "Arial,3", while a null name gives "null,0"
	 * through string concatenation.
	 */
	public String key() {
		return name + "," + styleFlags();
	}

	public String displayName() {
		if (name == null) {
			return "unknown";
		}

		String n = name;

		// The case-insensitive substring check stops a second suffix being added, so "Arial Bold"
		// stays unchanged and bold italic "Arial" becomes "Arial Bold Italic".
		if (bold && !name.toLowerCase().contains("bold")) {
			n += " Bold";
		}

		if (italic && !name.toLowerCase().contains("italic")) {
			n += " Italic";
		}

		return n;
	}

	/**
	 * Uses the same suffix rules as displayName, applied to altName.
	 */
	public String displayAltName() {
		if (altName == null) {
			return "unknown";
		}

		String n = altName;

		if (bold && !altName.toLowerCase().contains("bold")) {
			n += " Bold";
		}

		if (italic && !altName.toLowerCase().contains("italic")) {
			n += " Italic";
		}

		return n;
	}
}
