/*
 * Holds fonts in a list that subclasses fill, and answers lookups by scanning that list in order.
 * findFont returns the first font that passes three filters: a case-insensitive name match on
 * family, font name or alias; optionally the exact bold and italic flags; and coverage of the
 * requested characters. listFonts and listFontsForChar collect every match instead. getFonts hands
 * out the live list, so caller changes affect later lookups, and after dispose every search comes
 * back empty.
 */
package com.solvalio.pdf.font3;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A font provider over a list of fonts.
 */
public abstract class FontList implements FontProvider {
	protected String listName;
	protected String description = "";
	/**
	 * Insertion order decides which font findFont prefers when several match.
	 */
	protected List<FontSource> fonts = new LinkedList<FontSource>();

	@Override
	public String getName() {
		return listName;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public List<FontSource> getFonts() {
		return fonts;
	}

	@Override
	public void dispose() {
		fonts.clear();
	}

	@Override
	public FontSource findFont(String family, boolean bold, boolean italic, Set<Character> chars, boolean exactStyle) {
		for (FontSource fs : fonts) {
			if (family != null && !hasName(fs, family)) {
				continue;
			}
			// With exactStyle false, the bold and italic arguments have no effect at all.
			if (exactStyle && (fs.isBold() != bold || fs.isItalic() != italic)) {
				continue;
			}
			if (!hasChars(fs, chars)) {
				continue;
			}
			return fs;
		}
		return null;
	}

	@Override
	public List<FontSource> listFonts(Set<Character> chars) {
		List<FontSource> result = new ArrayList<FontSource>();
		for (FontSource fs : fonts) {
			if (hasChars(fs, chars)) {
				result.add(fs);
			}
		}
		return result;
	}

	@Override
	public List<FontSource> listFontsForChar(Character c) {
		List<FontSource> result = new ArrayList<FontSource>();
		for (FontSource fs : fonts) {
			com.solvalio.pdf.font2.CmapRanges ranges = fs.getUnicodes();
			// A null character yields an empty list, and fonts without Unicode ranges are never
			// listed.
			if (c != null && ranges != null && ranges.contains(c.charValue())) {
				result.add(fs);
			}
		}
		return result;
	}

	/** Whether the family, font name or one of the aliases of the font is the name (any case). */
	protected static boolean hasName(FontSource fs, String name) {
		if (name.equalsIgnoreCase(fs.getFamilyName()) || name.equalsIgnoreCase(fs.getFontName())) {
			return true;
		}
		Set<String> aliases = fs.getAliases();
		if (aliases != null) {
			for (String a : aliases) {
				if (name.equalsIgnoreCase(a)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static boolean hasChars(FontSource fs, Set<Character> chars) {
		// An empty or null set matches every font, even one with no ranges.
		if (chars == null || chars.isEmpty()) {
			return true;
		}
		com.solvalio.pdf.font2.CmapRanges ranges = fs.getUnicodes();
		// A font without ranges fails any non-empty set.
		return ranges != null && ranges.containsAll(chars);
	}
}
