/*
 * Fills the set once, at construction, with one FontSource per standard font that FontMappings
 * reports.
 */
package com.solvalio.pdf.font3;

import com.solvalio.font3.FontMappings;
import com.solvalio.font3.StandardFont;

import java.util.Map;
import java.util.TreeMap;

/**
 * The 14 standard fonts every PDF reader has.
 */
public class Standard14FontSet extends FontSet {

	public Standard14FontSet() {
		name = "Std14";
		description = "Standard 14 fonts";
		FontMappings.ensureStandardFonts();
		Map<String, StandardFont> standard = FontMappings.standardFonts;
		// A null map leaves the set empty.
		if (standard != null) {
			// The TreeMap copy puts the fonts in sorted key order, which is the order findFont
			// searches.
			for (StandardFont sf : new TreeMap<String, StandardFont>(standard).values()) {
				fonts.add(new FontSource(sf));
			}
		}
	}
}
