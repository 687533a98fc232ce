package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.util.ErrorLogger;
import com.solvalio.font3.GlyphSource;
import com.solvalio.pdf.content.GraphicsParams;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Font sources searched by name, style flags and character coverage. Subclasses set name and fill
 * entries.
 */
public abstract class FontEntryList {

    protected String name;
    protected List<FontSource> entries;

	protected FontEntryList() {
		entries = new LinkedList<FontSource>();
	}

	public String getName() {
		return name;
	}
	
	public List<FontSource> getEntries() {
		return entries;
	}

	
	// Timings, A: findFont
	private long timeA = 0;
	private long timeB = 0;
	private long timeC = 0;
	private long timeD = 0;

	public String getTimingSummary()
	{
		return String.format("%,d ms  (A: %,d ms, B: %,d ms, C: %,d ms)", timeA, timeB, timeC, timeD);
	}
	
	public void resetTimings()
	{
		timeA = timeB = timeC = timeD = 0;
	}

	/*
	 * Returns all FontSources that match a single character
	 */
	public List<FontSource> findByCharacter(Character c) {
		List<FontSource> found = new LinkedList<FontSource>();

		for (FontSource fontSource : entries) {
			// Local fonts that are not available are skipped by every search in this class.
			if (fontSource.isLocal() && !fontSource.getLocalFont().isSupported())
				continue;

			if (fontSource.getUnicodes().contains(c)) {
				found.add(fontSource);
			}
		}

		return found;
	}
		 
	/*
	 * Returns all FontSources that match an entire set of characters
	 */
	public List<FontSource> findBySet(Set<Character> set) {
		List<FontSource> found = new LinkedList<FontSource>();
		for (FontSource fontSource : entries) {
			if (fontSource.isLocal() && !fontSource.getLocalFont().isSupported())
				continue;
			
			if (fontSource.getUnicodes().containsAll(set)) {
				found.add(fontSource);
			}
		}
		return found;
	}

	/*
	 * Returns true if provided name or aliases match
	 */
	private boolean matchesName(Set<String> aliases, String name) {
		for (String alias : aliases) {
			if (alias.equals(name)) { //test alias against font name
				return true;
			} else if (alias.length() > 7 && alias.charAt(6) == '+') {
				//If it has the prefix '+', e.g. "UDCJFH+Configured", match against the last part only "Configured"
				if (alias.substring(7).equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * Returns true if the provided name, short name or any aliases match
	 */
	private boolean matchesAnyName(Set<String> aliases, String name, String shortName) {
		if (matchesName(aliases, name))
			return true;
		// ShortName may be null when no standard name exists for the font.
		if (shortName == null)
			return false;
		return matchesName(aliases, shortName);
	}
	
    /*
     *  Special note to implementers: include the original font name from the document without any changes
     *  but the appropriate styleFlags. Let the FontEntryList implementation construct the shortName and
     *  match against that too.
     */
	public FontSource findFont(String name, boolean bold, boolean italic, Set<Character> chars, boolean checkSize) {
		
		//Special case for an empty list
		if (entries.size() == 0)
			return null;

		// If a FontSource exists, complies with requirements and can render the item!
		long start = System.currentTimeMillis();
		try {
			// The style flags only serve to build the standard short name; the style match itself
			// compares the booleans.
			int styleFlags = FontUtils.styleFlags(bold, italic);
			
			
			String shortName = FontUtils.getStandardFontName(name, styleFlags);
			// Attempt to find it with the exact style first
			Iterator<FontSource> it = entries.iterator();
			// In strict mode, both style flags must match and every character must be covered.
			// When the match has a document font, its glyphs must also exist and be renderable.
			// Strict mode returns null without trying the any-style pass below.
			if (checkSize){
				//Strict: match style and have all characters.
				while (it.hasNext()) {
					FontSource val = it.next();
					//Strict Java inspired matching: style bold and italic flags have to match
					if (!(val.isLocal() && !val.getLocalFont().isSupported()) && (bold == val.isBold()) && (italic == val.isItalic()) && matchesAnyName(val.getAliases(), name, shortName)) {
						if (chars == null)
							return val;

						if (val.getUnicodes().containsAll(chars)) {
							
							if (val.getDocFont()!=null){
								// The character array follows the set's iteration order.
								char[] charArr = new char[chars.size()];
								Iterator<Character> itC = chars.iterator();
								int charCount = 0;
								while (itC.hasNext()){
									charArr[charCount++] = itC.next();
								}
								
								try {
									GlyphSource gs = val.getDocFont().getDescriptor().getGlyphLayout(new GraphicsParams(), null, charArr);
									if (gs.isDone() || !gs.isRightToLeft())
										continue;
								} catch (PDFException e) {
									ErrorLogger.log(e);
								}
							}
							
							return val;
						}
					}
				}
				return null;
			}else{
				//Not strict, find exactly the first font with right flags and name that can do the chars.
				while (it.hasNext()) {
					FontSource val = it.next();
					// In non-strict mode, matching either the bold or the italic flag is enough.
					if (!(val.isLocal() && !val.getLocalFont().isSupported()) && ((bold == val.isBold()) || (italic == val.isItalic()))
							&& matchesAnyName(val.getAliases(), name, shortName)) {
						if (chars == null)
							return val;

						//We are not strict, so we match the first font with same flags/name that has the characters.
						if (val.getUnicodes().containsAll(chars))
							return val;
					}
				}
			}
			
			// Didn't find it, now try with any style
			it = entries.iterator();
	
			// This pass ignores style entirely and is reached only when checkSize is false.
			while (it.hasNext()) {
				FontSource val = it.next();
				if (!(val.isLocal() && !val.getLocalFont().isSupported())
						&& matchesAnyName(val.getAliases(), name, shortName)) {
					if (chars == null || val.getUnicodes().containsAll(chars)) {
						return val;
					}
				}
	
			}
			
			return null;
		} finally {
			long end = System.currentTimeMillis();
			// The time is added in finally so every return is counted. The extra 1 ms ensures a
			// call faster than the clock resolution still counts.
			timeA += (end - start + 1);
		}
	}
	
}
