package com.solvalio.pdf.io;

import java.awt.Font;

/**
 * A font as annotations and text styles describe it: a family, bold and italic, and
 * a size. Made from a font name such as "Helvetica-BoldOblique" or "Arial,Bold" the
 * family and style are taken from the name.
 */
public class FontFamilyUtil {

	private final String name;
	private final String family;
	private final boolean bold;
	private final boolean italic;
	private final float size;

	/** A font given by name; bold and italic are read from the name. */
	public FontFamilyUtil(String fontName, float size) {
		this(fontName, isBoldName(fontName), isItalicName(fontName), size);
	}

	/** A font given by name with a java.awt.Font style (PLAIN, BOLD, ITALIC or both). */
	public FontFamilyUtil(String fontName, int style, float size) {
		this(fontName, (style & Font.BOLD) != 0, (style & Font.ITALIC) != 0, size);
	}

	public FontFamilyUtil(String fontName, boolean bold, boolean italic, float size) {
		// A null name becomes empty, so the family, equals and encode never see null.
		this.name = fontName == null ? "" : fontName;
		this.family = familyOf(this.name);
		this.bold = bold;
		this.italic = italic;
		this.size = size;
	}

	/** The font name as given. */
	public String getName() { return name; }

	/** The family: the name without subset prefix and style suffix. */
	public String getFamily() { return family; }
	public String getFamilyName() { return family; }
	/** The name shown to users: the family. */
	public String getDisplayName() { return family; }

	public boolean isBold() { return bold; }
	public boolean isItalic() { return italic; }

	public float getSize() { return size; }
	public float getFontSize() { return size; }
	public float getPointSize() { return size; }

	/** The CSS weight: 700 for bold, 400 otherwise. */
	public int getWeight() {
		return bold ? 700 : 400;
	}

	/** The java.awt.Font style. */
	public int getStyle() {
		return (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
	}

	/** The font for Font.decode, such as "Helvetica-BOLDITALIC-12". */
	public String encode() {
		String style = bold && italic ? "BOLDITALIC" : bold ? "BOLD" : italic ? "ITALIC" : "PLAIN";
		// The size is rounded to whole points, so a Helvetica of size 11.6 gives
		// "Helvetica-PLAIN-12".
		return family + "-" + style + "-" + Math.round(size);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FontFamilyUtil))
			return false;
		FontFamilyUtil f = (FontFamilyUtil) o;
		// Families are compared normalized, so "Times New Roman" and "TimesNewRoman,Bold" match;
		// the sizes must be exactly equal.
		return normalizeFamily(family).equals(normalizeFamily(f.family)) && bold == f.bold && italic == f.italic
				&& size == f.size;
	}

	@Override
	public int hashCode() {
		// The hash is built from the same normalized family as equals, so equal fonts hash alike.
		return normalizeFamily(family).hashCode() ^ Float.floatToIntBits(size) ^ getStyle();
	}

	@Override
	public String toString() {
		return encode();
	}

	// ------------------------------------------------------------------
	// Font names
	// ------------------------------------------------------------------

	/** The CSS weight a font name suggests (100 thin to 900 black). */
	public static int getWeight(String fontName) {
		if (fontName == null)
			return 400;
		String n = fontName.toLowerCase();
		// Order matters: the more specific names are tested before "light" and "bold", which they
		// contain.
		if (n.contains("thin") || n.contains("hairline"))
			return 100;
		if (n.contains("extralight") || n.contains("ultralight"))
			return 200;
		if (n.contains("light"))
			return 300;
		if (n.contains("medium"))
			return 500;
		if (n.contains("semibold") || n.contains("demibold") || n.contains("demi"))
			return 600;
		if (n.contains("extrabold") || n.contains("ultrabold"))
			return 800;
		if (n.contains("black") || n.contains("heavy"))
			return 900;
		if (n.contains("bold"))
			return 700;
		return 400;
	}

	private static boolean isBoldName(String fontName) {
		// Semibold (600) and heavier count as bold; "Medium" (500) does not.
		return getWeight(fontName) >= 600;
	}

	private static boolean isItalicName(String fontName) {
		if (fontName == null)
			return false;
		String n = fontName.toLowerCase();
		return n.contains("italic") || n.contains("oblique");
	}

	/** True for the name of an embedded subset, which starts with six capitals and '+' ("ABCDEF+Arial"). */
	public static boolean isSubsetName(String fontName) {
		// A length of at least 8 ensures that at least one character follows the '+'.
		if (fontName == null || fontName.length() < 8 || fontName.charAt(6) != '+')
			return false;
		for (int i = 0; i < 6; i++) {
			char c = fontName.charAt(i);
			if (c < 'A' || c > 'Z')
				return false;
		}
		return true;
	}

	/** The name without a subset prefix. */
	public static String stripSubsetPrefix(String fontName) {
		return isSubsetName(fontName) ? fontName.substring(7) : fontName;
	}

	/** The family of a font name: no subset prefix and no style after ',' or '-'. */
	private static String familyOf(String fontName) {
		String n = stripSubsetPrefix(fontName);
		// A comma wins over a hyphen, so "Arial-Narrow,Bold" keeps "Arial-Narrow".
		int cut = n.indexOf(',');
		if (cut < 0)
			cut = n.indexOf('-');
		// A mark at position 0 is not cut, so this never reduces the name to an empty family.
		return cut > 0 ? n.substring(0, cut) : n;
	}

	/** A family name for comparing: lower case, without spaces, subset prefix or style. */
	public static String normalizeFamily(String family) {
		if (family == null)
			return "";
		return familyOf(family).replace(" ", "").toLowerCase();
	}

	/** A font name without spaces, as RTF and PDF font tables write it. */
	public static String normalize(String fontName) {
		// Unlike normalizeFamily, this keeps the style part and the case.
		return fontName == null ? "" : stripSubsetPrefix(fontName).replace(" ", "");
	}

	/**
	 * Keys are normalized families (lower case, no spaces) matched exactly, so "arialnarrow" finds
	 * no entry.
	 */
	private static final String[][] SUBSTITUTES = { { "arial", "Helvetica" }, { "helvetica", "Helvetica" },
			{ "timesnewroman", "Times-Roman" }, { "times", "Times-Roman" }, { "couriernew", "Courier" },
			{ "courier", "Courier" }, { "symbol", "Symbol" }, { "zapfdingbats", "ZapfDingbats" } };

	/** True if one of the standard 14 PDF fonts can stand in for the family. */
	public static boolean isSubstituteFamily(String family) {
		return getSubstituteFamily(family) != null;
	}

	/** The standard PDF font family standing in for the family, or null. */
	public static String getSubstituteFamily(String family) {
		String n = normalizeFamily(family);
		for (String[] s : SUBSTITUTES) {
			if (s[0].equals(n))
				return s[1];
		}
		return null;
	}
}
