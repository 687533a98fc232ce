package com.solvalio.sb.indirect;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Content of a page dictionary.
 */
public class PageContent extends DictionaryReferences {
	public PageContent(PdfDictionary dictionary) throws PDFException {
		super(dictionary);
	}

	/**
	 * All objects the page needs (contents, resources, annotations and what they reference), in the
	 * order they are reached. The parent link is not followed, and other pages, page-tree nodes and
	 * the catalog are left out.
	 */
	public Collection<IndirectObject> getReferencedObjects(ObjectStore store) throws PDFException {
		Set<IndirectObject> set = new LinkedHashSet<IndirectObject>();
		// Each key is followed separately, so objects shared between keys are kept once, at their
		// first position.
		Enumeration<String> keys = dictionary.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			// The key is matched case-insensitively. Following /Parent would pull in the page tree
			// and, through it, other pages.
			if (!"parent".equalsIgnoreCase(key))
				collectNamed(key, store, set);
		}
		return new ArrayList<IndirectObject>(set);
	}
}
