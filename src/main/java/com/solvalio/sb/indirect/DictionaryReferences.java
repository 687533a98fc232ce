/*
 * Base for classes that gather indirect objects from one dictionary: it keeps the object returned
 * by copyWithChildren and routes a single named entry to the visitor's reference or container
 * walk.
 */
package com.solvalio.sb.indirect;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.util.Set;

public abstract class DictionaryReferences extends DocumentVisitor {
	protected PdfDictionary dictionary;

	/**
	 * Leaves dictionary null, so collectNamed cannot run until a subclass sets it.
	 */
	protected DictionaryReferences() {}
	
	public DictionaryReferences(PdfDictionary dictionary) throws PDFException {
		this.dictionary = (PdfDictionary) dictionary.copyWithChildren();
	}

	public PdfDictionary getDictionary() {
		return dictionary;
	}

	@Override
	public PdfContainer getContainer() {
		return dictionary;
	}

	@Override
	public PdfObject getPdfObject() {
		return dictionary;
	}
	
	/**
	 * Reads the entry unresolved; a null value, or one that is neither a reference nor a
	 * container, adds nothing to set.
	 */
	protected void collectNamed(String name, ObjectStore store, Set<IndirectObject> set) throws PDFException {
		PdfObject value = dictionary.getRaw(name);

		if (value instanceof PdfReference) {
			visitReference((PdfReference) value, store, set, new DocumentVisitor.Collector());
			return;
		}

		if (value instanceof PdfContainer) {
			visitContainer((PdfContainer) value, store, set, new DocumentVisitor.Collector());
			return;
		}
	}
}
