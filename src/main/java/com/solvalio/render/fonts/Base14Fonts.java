package com.solvalio.render.fonts;

import java.awt.Font;
import java.util.Locale;

/**
 * Finds the standard 14 PDF font that stands for a Java font: its family must be one of the
 * standard families (Courier, Helvetica, Times, Symbol, ZapfDingbats) or a Java logical font
 * (Monospaced, SansSerif and Dialog, Serif).
 */
public final class Base14Fonts {

	private Base14Fonts() {
	}

	/**
	 * The PostScript name of the standard font with the family and style of the font, e.g.
	 * "Helvetica-BoldOblique" for a bold italic SansSerif, or null when the font is not one of
	 * the standard families.
	 */
	public static String getBaseFontName(Font font) {
		if (font == null) {
			return null;
		}
		// The family is tried first. The font name is the fallback, which catches fonts whose
		// family does not match but whose name does, e.g. "Dialog.bold".
		String family = baseFamily(font.getFamily());
		if (family == null) {
			family = baseFamily(font.getName());
		}
		if (family == null) {
			return null;
		}
		// Bold and italic come from the Font style bits, not from the family or name text.
		boolean bold = font.isBold();
		boolean italic = font.isItalic();
		switch (family) {
		case "Courier":
			return "Courier" + style(bold, italic, "Oblique");
		case "Helvetica":
			return "Helvetica" + style(bold, italic, "Oblique");
		case "Times":
			// Plain Times has no bare "Times" name, so it maps to "Times-Roman". Otherwise the
			// slant suffix is "Italic" rather than "Oblique", e.g. "Times-BoldItalic".
			return (bold || italic) ? "Times" + style(bold, italic, "Italic") : "Times-Roman";
		// Symbol and ZapfDingbats have no styled variants, so bold and italic are ignored.
		case "Symbol":
			return "Symbol";
		case "ZapfDingbats":
			return "ZapfDingbats";
		default:
			return null;
		}
	}

	/**
	 * Returns the suffix with its leading hyphen, or "" for plain, e.g. "-Bold" + "Oblique" for
	 * bold italic.
	 */
	private static String style(boolean bold, boolean italic, String slant) {
		if (bold && italic) {
			return "-Bold" + slant;
		} else if (bold) {
			return "-Bold";
		} else if (italic) {
			return "-" + slant;
		}
		return "";
	}

	private static String baseFamily(String name) {
		if (name == null) {
			return null;
		}
		// Case, spaces and hyphens are ignored, so "Sans Serif" and "Times-Roman" match
		// "sansserif" and "timesroman".
		String n = name.toLowerCase(Locale.ROOT).replace(" ", "").replace("-", "");
		// Anything after the first dot is dropped, e.g. "dialog.bolditalic" becomes "dialog". A
		// name starting with a dot is kept whole.
		int dot = n.indexOf('.');
		if (dot > 0) {
			n = n.substring(0, dot);
		}
		switch (n) {
		case "courier":
		case "monospaced":
			return "Courier";
		case "helvetica":
		case "sansserif":
		case "dialog":
			return "Helvetica";
		case "times":
		case "timesroman":
		case "serif":
			return "Times";
		case "symbol":
			return "Symbol";
		case "zapfdingbats":
			return "ZapfDingbats";
		default:
			return null;
		}
	}
}
