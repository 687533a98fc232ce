package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io2.DocumentParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * PdfValue is the base class for all PdfObjects that keep a reference to the
 * parent document.
 * 
 */
public abstract class PdfValue extends PdfObject {

	/**
	 * Called by a child container when it changes.
	 */
	public abstract void objectChanged(PdfObject obj);

	@Override
	public abstract DocumentParser getDocument();

	public abstract PdfReference getReference();

	public abstract PdfValue getParent();

	public abstract PdfValue copyWithPrefix(Hashtable<PdfObject, PdfReference> replacedObjects, String prefix)
			throws PDFException;

	public abstract PdfValue copyObject(Hashtable<PdfObject, PdfReference> replacedObjects) throws PDFException;

	/**
	 * A set collects the references, so the list has no duplicates and no defined order.
	 */
	public List<PdfReference> getReferences() throws PDFException {
		Set<PdfReference> refs = new HashSet<PdfReference>();
		collectReferences(refs);
		return new ArrayList<PdfReference>(refs);
	}

	protected abstract void collectReferences(Set<PdfReference> refs) throws PDFException;

	/**
	 * Makes obj an indirect object of this value's document and returns its reference (see
	 * PdfReference.create).
	 */
	public PdfReference addIndirectObject(PdfObject obj) throws PDFException {
		return PdfReference.create(this, obj);
	}
}
