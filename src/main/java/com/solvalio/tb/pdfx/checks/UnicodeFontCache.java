/*
 * Keeps one FontCacheEntry per font resource dictionary and fills it with byte-to-Unicode mappings
 * taken from the text drawn with that font. An entry is marked unusable once any of its text is
 * not reversible. Form widget fonts are located by looking up the field state's font name in the
 * widget's effective resources. removeFont discards an entry and ignores that dictionary from then
 * on, so text added afterwards is never tracked again.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.font.FontCacheEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.FontOperator;
import com.solvalio.pdf.content.operator.TextContent;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font3.FontEmbedder;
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

	/**
	 * Font dictionary to its collected mappings; the map's iteration order is unspecified.
	 */
	private Map<PdfDictionary, FontCacheEntry> fontCaches = new HashMap<PdfDictionary, FontCacheEntry>();
	/**
	 * Dictionaries dropped by removeFont; addUnicodeText checks this set first.
	 */
	private Set<PdfDictionary> ignoredFonts = new HashSet<PdfDictionary>();

	
	/**
	 * Nothing happens when the widget's font name is not found in its resources.
	 */
	public void removeFont(FormFieldAnnotation widget) throws PDFException {
		FontOperator fop = widget.getField().getState().clipState;
		
		PdfDictionary dict = widget.getEffectiveResources().findFont(fop.getFontName());
		if (dict != null) {
			fontCaches.remove(dict);
			ignoredFonts.add(dict);
		}
	}
	

	/**
	 * The font and callback are used only when the first entry for a dictionary is created; later
	 * calls for the same dictionary keep the original ones.
	 */
	public void addUnicodeText(GraphicsState gs, FontEmbedder.EmbedCallback enc, TextContent content, PdfDictionary resourceDict) throws PDFException, ConformanceException {
		FontBase2 font = gs.imageParams.font;

		// fonts removed through removeFont are not tracked
		if (ignoredFonts.contains(resourceDict)) {
			return;
		}

		FontCacheEntry cache = null;
		if (fontCaches.containsKey(resourceDict)) {
			cache = fontCaches.get(resourceDict);
		} else {
			cache = new FontCacheEntry(font, enc);
			fontCaches.put(resourceDict, cache);
			
		}
		
			// add to cache
		try {
			EncodedText eText = content.getPath(gs.imageParams);
			cache.putUnicodeMappings(eText.toByteList(), eText.toStringList());
			// Within this class, usability is only ever cleared, so a single irreversible run
			// leaves the entry unusable.
			if (!eText.isReversible()) {
				cache.setUsable(false);
			}
		} catch (PDFException e) {
			// If rethrowIfDev returns normally, this text is skipped and the mappings added
			// earlier are kept.
			LicenseValidator.rethrowIfDev(new RuntimeException("Error decoding unicode text from font", e));
			// skip this text, but keep on running compliance checks
			return;
		}
	
	}

	/**
	 * Returns null when the widget's font has no entry, which includes fonts dropped by
	 * removeFont.
	 */
	public FontCacheEntry getFontCache(FormFieldAnnotation widget) throws PDFException {
		FontOperator fop = widget.getField().getState().clipState;
		PdfDictionary dict = widget.getEffectiveResources().findFont(fop.getFontName());
		if (!fontCaches.containsKey(dict)) {
			return null;
		} else {
			return fontCaches.get(dict);
		}
	}

	/**
	 * The iterator is backed by the map, so its remove call also drops the entry.
	 */
	public Iterator<FontCacheEntry> getCaches() {
		return fontCaches.values().iterator();
	}
	
	public Iterator<Map.Entry<PdfDictionary, FontCacheEntry>> getEntries() {
		return fontCaches.entrySet().iterator();
	}
}
