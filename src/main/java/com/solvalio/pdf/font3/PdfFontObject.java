/*
 * Wraps a PDF font dictionary that is either reached through a reference (direct is true) or held
 * inline (direct is false), giving one way to get the dictionary, a reference to it, and equality
 * matching how it is held.
 */
package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfObjectReference;
import com.solvalio.pdf.objects.PdfReference;

public class PdfFontObject {
	protected PageResourceManager document;
	protected boolean direct;
	protected PdfReference reference;
	protected PdfDictionary dictionary;

	public PdfFontObject(PageResourceManager doc, PdfReference ref) {
		document = doc;
		direct = true;
		reference = ref;
		dictionary = null;
	}

	public PdfFontObject(PageResourceManager doc, PdfDictionary dict) {
		document = doc;
		direct = false;
		dictionary = dict;
		reference = null;
	}

	/**
	 * A referenced dictionary is resolved on every call rather than stored.
	 */
	public PdfDictionary getDictionary() throws PDFException {
		if (reference != null) {
			return (PdfDictionary) reference.resolve();
		} else {
			return dictionary;
		}
	}

	public boolean isDirect() {
		return direct;
	}

	/** The same as getObject. */
	public PdfReference getReference() {
		return getObject();
	}

	/**
	 * An inline dictionary gets a new PdfObjectReference wrapper on each call.
	 */
	public PdfReference getObject() {
		if (direct) {
			return reference;
		} else {
			return new PdfObjectReference(dictionary);
		}
	}

	@Override
	public int hashCode() {
		// Hashes whichever of reference or dictionary the constructor stored.
		final int prime = 31;
		int result = 1;
		if (direct) {
			result = prime * result + ((reference == null) ? 0 : reference.hashCode());
		} else {
			result = prime * result + ((dictionary == null) ? 0 : dictionary.hashCode());
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PdfFontObject other = (PdfFontObject) obj;
		
		// Inline dictionaries compare by value, with a PDFException counting as unequal;
		// referenced ones compare by sameReference, and two null references are equal.
		if (dictionary != null) {
			if (other.dictionary != null) {
				boolean measure = false;
				try {
					measure = dictionary.equalsValue((PdfObject) other.dictionary);
				} catch (PDFException e) {}
				
				return measure;
			} else {
				return false;
			}
		} else {
			if (reference == null) {
				if (other.reference == null)
					return true;
				return false;
			} else {
				return reference.sameReference(other.reference);
			}
		}
	}
}
