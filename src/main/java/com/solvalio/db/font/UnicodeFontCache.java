/*
 * Caches one FontCacheEntry per font resource dictionary and collects byte-code-to-Unicode
 * mappings from the text of form field annotations. Each method finds the dictionary the same way:
 * it takes the font name from the field state's clipState and looks it up in the annotation's
 * effective resources. decodeUnicode creates or reuses the entry and adds mappings. ignoreFont
 * drops a dictionary's entry and blocks any later decoding for it. getFontEntry and the two
 * iterators read the map.
 */
package com.solvalio.db.font;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.font3.FontBase2;
import com.solvalio.font.embed.EncodedText;
import com.solvalio.tb.g.annotations2.FormFieldAnnotation;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.util.LicenseValidator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UnicodeFontCache {
	private Map<PdfDictionary, FontCacheEntry> fontEntries;
	/**
	 * Dictionaries in this set are skipped by decodeUnicode before any entry is created.
	 */
	private Set<PdfDictionary> ignoredFonts;
	
	public UnicodeFontCache() {
		this.fontEntries = new HashMap<PdfDictionary, FontCacheEntry>();
		this.ignoredFonts = new HashSet<PdfDictionary>();
	}
	
	public void ignoreFont(FormFieldAnnotation text) throws PDFException {
		FontOperator op = text.getField().getState().clipState;
		PdfDictionary pdict = text.getEffectiveResources().findFont(op.getFontName());
		
		// A font name that does not resolve is passed over here without error.
		if (pdict != null) {
			fontEntries.remove(pdict);
			ignoredFonts.add(pdict);
		}
	}
	
	/**
	 * Decode the character codes for the provided text field (TextContent)
	 */
	public void decodeUnicode(FormFieldAnnotation text, FontEmbedder.EmbedCallback embed) throws PDFException, ConformanceException {
		GraphicsParams gp = text.getField().getState().imageParams;
		FontBase2 font = gp.font;
		FontOperator op = text.getField().getState().clipState;
		
		PdfDictionary pdict = text.getEffectiveResources().findFont(op.getFontName());
		// With dev mode enabled a missing dictionary raises a RuntimeException; otherwise it is
		// reported as a ConformanceException.
		if (pdict == null) {
			if (LicenseValidator.isDevEnabled()) {
				throw new RuntimeException("this shouldn't occur, we should ahve previously caught the bad font and reported it");
			} else {
				throw new ConformanceException("Font dictionary is null (this should have been caught earlier)");
			}
		}

		// ignored fonts are not decoded
		if (ignoredFonts.contains(pdict)) return;
			
		TextContent content = text.getField().getElement();

		FontCacheEntry fentry = null;
		
		// The font and callback are stored only when the entry is first created, so later text
		// using the same dictionary reuses the first ones.
		if (fontEntries.containsKey(pdict)) {
			// reuse cache entry
			fentry = fontEntries.get(pdict);
		} else {
			// create cache entry
			fentry = new FontCacheEntry(font, embed);
			fontEntries.put(pdict, fentry);
		}

		try {
			EncodedText encoded = content.getPath(gp);
			fentry.putUnicodeMappings(encoded.toByteList(), encoded.toStringList());
			// A single non-reversible encoding marks the whole entry unusable, and nothing in this
			// class sets it back.
			if (!encoded.isReversible()) fentry.setUsable(false);
		} catch (PDFException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("Error decoding unicode text from font", e));
		}
	}
	
	public FontCacheEntry getFontEntry(FormFieldAnnotation text) throws PDFException {
		FontOperator op = text.getField().getState().clipState;
		PdfDictionary pdict = text.getEffectiveResources().findFont(op.getFontName());
		// Returns null for fonts never decoded, ignored fonts, and unresolved names, because
		// decodeUnicode never stores a null key.
		if (!fontEntries.containsKey(pdict)) return null;
		
		return fontEntries.get(pdict);
	}
	
	/**
	 * Both iterators are backed by the live map, so Iterator.remove deletes the entry from the
	 * cache.
	 */
	public Iterator<FontCacheEntry> iterateFontEntries() {
		return fontEntries.values().iterator();
	}
	
	public Iterator<Map.Entry<PdfDictionary, FontCacheEntry>> iterateFontMappings() {
		return fontEntries.entrySet().iterator();
	}
}
