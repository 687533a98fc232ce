package com.solvalio.pdf.font3;

import java.util.List;
import java.util.Set;

/**
 * A named group of fonts that text can be set in: the fonts of a document, the standard 14
 * fonts, the fonts installed on the system.
 */
public interface FontProvider {

	/**
	 * The short name; the description is the longer text, as "Std14" and "Standard 14 fonts" in
	 * Standard14FontSet.
	 */
	String getName();

	String getDescription();

	/**
	 * In FontList this is the live list the lookups search.
	 */
	List<FontSource> getFonts();

	/** Lets go of the fonts. */
	void dispose();

	/**
	 * The first font of the family (any family when null) that has all the characters (any when
	 * null). With exactStyle true, bold and italic must match as well.
	 */
	FontSource findFont(String family, boolean bold, boolean italic, Set<Character> chars, boolean exactStyle);

	/** The fonts that have all the characters. */
	List<FontSource> listFonts(Set<Character> chars);

	/** The fonts that have the character. */
	List<FontSource> listFontsForChar(Character c);
}
