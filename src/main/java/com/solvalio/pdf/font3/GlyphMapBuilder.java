/*
 * Builds the code-to-glyph mapping and the width array needed to embed a font as a CID font.
 * Construction reads units per em, glyph count, horizontal widths and the Unicode cmap through
 * reflected static methods on fontClass. load then fills glyphEntries, where each entry ties one
 * PDF code to a glyph index, a Unicode value and a width. getGlyphCodes, getCodeToGlyphMap and
 * buildWidthArray derive their results from that list. averageWidth and mostCommonWidth hold
 * computed values only after buildWidthArray has run.
 */
package com.solvalio.pdf.font3;

import com.solvalio.font3.FontResource;
import com.solvalio.font3.FontResources2;
import com.solvalio.font3.FontUtils;
import com.solvalio.font3.ToUnicodeCMap;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.util.LicenseValidator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

class GlyphMapBuilder {
	/**
	 * One entry per emitted code. A glyph can appear several times, through the replacement code
	 * or several CIDs, and when entries share a code the later one overwrites the earlier in the
	 * map builders.
	 */
	private List<GlyphEntry> glyphEntries = new LinkedList<GlyphEntry>();
	/**
	 * The reflected methods are invoked with fontClass as receiver and fontObject as first
	 * argument, so they are used as static methods.
	 */
	private Class<?> fontClass;
	private Object fontObject;
	private FontEmbedder.CidSystemInfo encodingInfo;
	/**
	 * When null, every mapped character gets a real code; otherwise characters outside the set get
	 * the replacement code.
	 */
	private Set<Character> usedChars;
	/**
	 * Largest code assigned on the Identity or CID paths; replacement codes do not raise it.
	 */
	private int  maxCode;

	private int numGlyphs;
	private FontResource cmap;
	private Map<Character, Integer> unicodeToGlyph;
	private int averageWidth;
	private int mostCommonWidth;

	public Map<Character, Integer> getUnicodeToGlyph() {
		return unicodeToGlyph;
	}
	
	/**
	 * Fetches the CMap resource by key from FontResources2, then builds the entries at once; any
	 * failing reflective call propagates out of the constructor.
	 */
	public GlyphMapBuilder(Class<?> fontClass, Object fontObject, FontEmbedder.CidSystemInfo encodingInfo, Set<Character> usedChars,
			String cmapKey, PdfFontResource fontResource) throws PDFException, IOException, NoSuchMethodException, InvocationTargetException, IllegalAccessException{
		this.fontClass = fontClass;
		this.fontObject = fontObject;
		this.encodingInfo = encodingInfo;
		this.usedChars = usedChars;
		this.cmap = FontResources2.getFontResource(cmapKey);
		load(fontResource);
	}

	/**
	 * Same as the other constructor but takes the CMap resource directly.
	 */
	public GlyphMapBuilder(Class<?> fontClass, Object fontObject, FontEmbedder.CidSystemInfo encodingInfo, Set<Character> usedChars,
			FontResource cmap, PdfFontResource fontResource) throws PDFException, IOException, NoSuchMethodException, InvocationTargetException, IllegalAccessException{
		this.fontClass = fontClass;
		this.fontObject = fontObject;
		this.encodingInfo = encodingInfo;
		this.usedChars = usedChars;
		this.cmap = cmap;
		load(fontResource);
	}
	
	private void load(PdfFontResource fontResource) throws PDFException, IOException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		// unitsPerEm is only passed on to getHWidths, which receives it with the glyph count.
		Method getUnitsPerEm = fontClass.getMethod("getUnitsPerEm", Object.class);
		int unitsPerEm = (Integer) getUnitsPerEm.invoke(fontClass, fontObject);		
		Method getNumGlyphs = fontClass.getMethod("getNumGlyphs", Object.class);
		numGlyphs = (Integer) getNumGlyphs.invoke(fontClass, fontObject);

		Method getHWidths = fontClass.getMethod("getHWidths", Object.class, Integer.class, Integer.class);
		@SuppressWarnings("unchecked")
		List<Integer> hWidths = (List<Integer>) getHWidths.invoke(fontClass, fontObject, unitsPerEm, numGlyphs);

		Method getUnicodeCMapTable = fontClass.getMethod("getUnicodeCMapTable", Object.class);
		unicodeToGlyph = (Map<Character, Integer>) getUnicodeCMapTable.invoke(fontClass, fontObject);

		// Inverse of the cmap. When several characters map to one glyph, the last key iterated
		// wins, so each glyph gets exactly one Unicode value.
		Map<Integer, Character> glyphToUnicode = new HashMap<Integer, Character>();

		for (Character unicode : unicodeToGlyph.keySet()) {
			Integer glyphIndex = unicodeToGlyph.get(unicode);
			glyphToUnicode.put(glyphIndex, unicode);
		}

		boolean useTT = false;
		ToUnicodeCMap rmap = null;

		// The Identity collection takes codes from the font resource's encoding or from glyph
		// indices; any other collection encodes Unicode through the CMap that FontResources2
		// returns for it.
		if (encodingInfo.registry.equals("Adobe") && encodingInfo.ordering.equals("Identity")) { //$NON-NLS-1$//$NON-NLS-2$
			useTT = true; // Identity ordering, no CMap lookup
		} else {
			rmap = FontResources2.getCMap(encodingInfo.registry, encodingInfo.ordering);
		}

		ToUnicodeCMap fmap = null;
		if (fontResource != null) {
			fmap = FontUtils.getFontEncoding(fontResource.getDescriptor()).getDescriptor();
		}

		// Add first entry for the replacement character.

		GlyphEntry first = new GlyphEntry();
		// Entry for U+FFFD on glyph 0, with code 0 or the code fmap assigns to U+FFFD. That code
		// is reused for every glyph that gets no real code, and hWidths must hold at least one
		// width.
		first.glyphCode = 0;
		first.glyphIndex = 0;
		first.unicode = 0xFFFD;
		first.glyphWidth = hWidths.get(0);
		glyphEntries.add(first);

		char fontResourceCode = 0;
		if (fmap != null) {
			// Only the first of the returned codes is used.
			char acodes[] = fmap.encodeChar('\ufffd', false);
			first.glyphCode = acodes[0];
			fontResourceCode = acodes[0];
		}

		for (int i = 0; i < numGlyphs; ++i) {
			GlyphEntry entry = new GlyphEntry();
			entry.glyphIndex = i;

			entry.glyphWidth = hWidths.get(i);

			// Glyphs that no character maps to get U+FFFD and the replacement code, so their width
			// still reaches the width array.
			if (!unicodeToGlyph.containsValue(i)) {
				entry.unicode = 0xFFFD;
				entry.glyphCode = fontResourceCode;
				glyphEntries.add(entry);
				continue;
			}

			entry.unicode = glyphToUnicode.get(i);

			if (usedChars != null && !usedChars.contains(entry.unicode)) { // the character is not among the used ones
				entry.glyphCode = fontResourceCode;
				glyphEntries.add(entry);
				continue;
			}

			// The code is fmap's encoding of the character, or the glyph index itself. Example:
			// glyph 37 for 'A' with no fmap gets code 37.
			if (useTT) {
				if (fmap != null) {
					char codes[] = fmap.encodeChar(entry.unicode, false);
					entry.glyphCode = codes[0];			
				} else {
					entry.glyphCode = i;
				}
				if (entry.glyphCode > maxCode) {
					maxCode = entry.glyphCode;
				}
				glyphEntries.add(entry);
				continue;
			}

			char cid;
			// encodeChar may return several CIDs. A character with no CID gets no entry at all,
			// not even a replacement one.
			char codes[] = rmap.encodeChar(entry.unicode, true);
			if (codes == null) {
				continue;
			}

			List<Character> acceptedCidCodes = new LinkedList<Character>();
			for (int f = 0; f < codes.length; ++f) {
				cid = codes[f];

				// Keep only the CIDs that the CMap resource knows
				if (cmap.getCode(cid) != null) {
					acceptedCidCodes.add(cid);
				}
			}
			
			if (acceptedCidCodes.size() > 1 && LicenseValidator.isDebugEnabled()) {
				System.out.printf("", (int) entry.unicode, acceptedCidCodes.size(), cmap.getName());
			}

			// One entry per accepted CID, all sharing the glyph index and width; if no CID is
			// accepted, the glyph produces no entry.
			for (Character acceptedCode : acceptedCidCodes) {
				GlyphEntry codeEntry = new GlyphEntry();
				codeEntry.glyphIndex = entry.glyphIndex;
				codeEntry.unicode = entry.unicode;
				codeEntry.glyphWidth = entry.glyphWidth;
				codeEntry.glyphCode = acceptedCode;
				if (codeEntry.glyphCode > maxCode) {
					maxCode = codeEntry.glyphCode;
				}
				glyphEntries.add(codeEntry);
			}
		}
	}
	
	public int getMaxCode() {
		return maxCode;
	}
	
	/**
	 * Distinct codes, including the replacement code.
	 */
	public Set<Integer> getGlyphCodes() {
		Set<Integer> codes = new HashSet<Integer>();
		for (GlyphEntry entry : glyphEntries) {
			codes.add(entry.glyphCode);
		}
		return codes;
	}

	/**
	 * Sorted by code; when several entries share a code, the last one added wins.
	 */
	public SortedMap<Integer, Integer> getCodeToGlyphMap() {
		SortedMap<Integer, Integer> codeToGlyph = new TreeMap<Integer, Integer>();
		for (GlyphEntry entry : glyphEntries) {
			codeToGlyph.put(entry.glyphCode, entry.glyphIndex);
		}
		return codeToGlyph;
	}

	public int getAverageWidth() {
		return averageWidth;
	}
	
	public int getMostCommonWidth() {
		return mostCommonWidth;
	}

	/**
	 * Collapses the codes into spans of consecutive codes with equal width, then writes them as a
	 * CID width array. Also sets averageWidth and mostCommonWidth as side effects.
	 */
	public PdfArray buildWidthArray() {
		SortedMap<Integer, Integer> widths = new TreeMap<Integer, Integer>();
		for (GlyphEntry entry : glyphEntries) {
			widths.put(entry.glyphCode, entry.glyphWidth);
		}

		long avgWidth = 0;
		int cnt = 0;
		averageWidth = -1;
		List<Span> allSpans = new LinkedList<Span>();
		
		for (Integer key : widths.keySet()) {
			int glyphCode = key;
			int width = widths.get(glyphCode);
			Span span = new Span();
			span.start = glyphCode;
			span.end = glyphCode;
			span.depth = width;
			allSpans.add(span);
			// Zero widths are excluded from the average, which truncates. Example: widths 500,
			// 1000 and 0 give 750; with no positive width the value stays -1.
			if (width > 0) {
				avgWidth += width;
				cnt++;
			}
		}

		if (cnt > 0) {
			averageWidth = (int) (avgWidth / cnt);
		}
		
		// Find the most common width
		int maxFreq = -1;
		int maxFreqWidth = -1;
		Map<Integer, Integer> freqs = new HashMap<Integer, Integer>();
		for (Span span : allSpans) {
			Integer w = span.depth;
			int freq;
			if (freqs.containsKey(w)) {
				freq = freqs.get(w) + 1;
			} else {
				freq = 1;
			}
			freqs.put(w, freq);
			// A zero width is never chosen, and a tie keeps the width that reached the count
			// first. More than three occurrences are needed: four codes of width 1000 give 1000,
			// three give -1.
			if (freq > maxFreq && w != 0) {
				maxFreq = freq;
				maxFreqWidth = w;
			}
		}
		mostCommonWidth = -1;
		if (maxFreq > 3) {
			mostCommonWidth = maxFreqWidth;
		}

		Span currentSpan = null;
		List<Span> spans = new LinkedList<Span>();
		// allSpans is in ascending code order because it comes from a TreeMap, so only neighbours
		// need comparing. Example: codes 10, 11 and 12 with width 500 become one span 10-12.
		for (Span span : allSpans) {
			if (currentSpan == null) {
				currentSpan = span;
			} else if (span.start == currentSpan.end + 1 && span.depth == currentSpan.depth) { // continue Span
				currentSpan.end = span.start;
			} else {
				spans.add(currentSpan);
				currentSpan = span;
			}
		}
		if (currentSpan != null) {
			spans.add(currentSpan);
			currentSpan = null;
		}

		PdfArray widthsArray = new PdfArray();

		// Consecutive single-code spans are written as "start [w1 w2 ...]",
		// other spans as "start end width".
		PdfArray innerRangeWidths = null;
		int rangeStart = 0;
		// Example: spans 5(300), 6(400) and 10-12(500) produce 5 [300 400] 10 12 500.
		for (Span span : spans) {
			boolean canTreatSeparately = false;

			if (innerRangeWidths != null) {
				// rangeStart plus the group's size is the next code that can extend the open
				// bracket group.
				if (span.start == span.end && span.start == (rangeStart +  innerRangeWidths.size())) {
					innerRangeWidths.add(new PdfNumber2(span.depth));
					canTreatSeparately = true;
				} else {
					widthsArray.add(new PdfNumber2(rangeStart));
					widthsArray.add(innerRangeWidths);
					innerRangeWidths = null;
				}
			}

			if (!canTreatSeparately) {
				if (span.start == span.end) {
					rangeStart = span.start;
					innerRangeWidths = new PdfArray();
					innerRangeWidths.add(new PdfNumber2(span.depth));
				} else {
					widthsArray.add(new PdfNumber2(span.start));
					widthsArray.add(new PdfNumber2(span.end));
					widthsArray.add(new PdfNumber2(span.depth));
				}
			}
		}

		// Flushes a bracket group still open after the last span.
		if (innerRangeWidths != null) {
			widthsArray.add(new PdfNumber2(rangeStart));
			widthsArray.add(innerRangeWidths);
		}

		return widthsArray;
	}

	public class  WidthRange {			
		public int startCode;		
		public int endCode;		
		public int width;	
	}

	//A single glyph mapping
	private class GlyphEntry {
		//The character code in the PDF text
		public int glyphCode;
		//The glyph index in the embedded font
		public int glyphIndex;
		//The unicode assigned to this glyph
		public char unicode;
		//The width of the glyph from the font
		public int glyphWidth;		
	}
}
