/*
 * Collects the indirect objects reached from a trailer dictionary into two sets: the encryption
 * dictionary with what it references, and what the Info and ID entries reach. Both sets are filled
 * together on the first getter call and reused afterwards.
 */
package com.solvalio.sb.indirect;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class TrailerReferences extends DictionaryReferences {
	private Set<IndirectObject> encryptRefs;
	private Set<IndirectObject> infoRefs;

	public TrailerReferences(PdfDictionary dictionary) throws PDFException {
		super(dictionary);
	}

	private void collect(ObjectStore store) throws PDFException {		
		encryptRefs = new HashSet<IndirectObject>();
		infoRefs = new HashSet<IndirectObject>();

		// Collect Encrypt (reference / dictionary)

		PdfObject encrypt = dictionary.getRaw("Encrypt");
		// A referenced Encrypt dictionary is itself added and given setEncrypt(false) before its
		// children are collected; an inline one gets the flag on the trailer dictionary's own
		// entry.
		if (encrypt instanceof PdfReference) {
			IndirectDictionary indirectDict = store.resolveDictionary((PdfReference) encrypt);
			if (indirectDict != null) {
				encryptRefs.add(indirectDict);
				indirectDict.getDictionaryContent().dictionary.setEncrypt(false);
				indirectDict.getDictionaryContent().collect(store, encryptRefs, new DocumentVisitor.Collector());
			}
		} else if (encrypt instanceof PdfDictionary) {
			((PdfDictionary) encrypt).setEncrypt(false);
			visitContainer((PdfContainer)encrypt, store, encryptRefs, new DocumentVisitor.Collector());
		}

		// Collect Info (reference) and ID (array of string)
		collectNamed("Info", store, infoRefs);
		// ID is an array of strings in a standard trailer, so it adds something only if it holds
		// references.
		collectNamed("ID", store, infoRefs);

	}
	
	/**
	 * Returns the live set rather than a copy, unlike the CatalogReferences getters, so caller
	 * changes alter later results.
	 */
	public Collection<IndirectObject> getEncryptRefs(ObjectStore store) throws PDFException {
		if (encryptRefs == null)
			collect(store);

		assert(encryptRefs != null);
		return encryptRefs;
	}

	public Collection<IndirectObject> getInfoRefs(ObjectStore store) throws PDFException {
		if (infoRefs == null)
			collect(store);

		assert(encryptRefs != null);
		return infoRefs;
	}
}
