/*
 * Builds a FormXObject for a font dictionary on first request and returns that same instance for
 * later requests with an equal dictionary, until clear empties the table; the PageResourceManager
 * given at construction goes into each object built.
 */
package com.solvalio.pdf.font3;

import com.solvalio.rb.document.FormXObject;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.Hashtable;

/**
 * Caches font objects by their font dictionary for re-use
 */
public class FontCache {
	private Hashtable<PdfDictionary, FormXObject> cache = new Hashtable<PdfDictionary, FormXObject>();
	private PageResourceManager loader;
	
	public FontCache(PageResourceManager loader) {
		this.loader = loader;
	}
	
	public FormXObject getFont(PdfDictionary fontDictionary, PageResources resources) throws PDFException {
		FormXObject ret = cache.get(fontDictionary);
		
		if (ret != null) return ret;
		
		// On a miss the resources of this first call are used, and later hits ignore the resources
		// argument entirely.
		ret = new FormXObject(fontDictionary, resources, loader);
		cache.put(fontDictionary , ret);
		
		return ret;
	}
	
	public void clear() {
		cache.clear();
	}
}
