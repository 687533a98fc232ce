package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.util.LicenseValidator;
import com.solvalio.xml.Attributes2;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;

public class PdfReference extends PdfValue {
	/**
	 * Object number
	 */
	private int objectNumber;

	/**
	 * Generation number
	 */
	private int generation;

	/**
	 * The document this reference is resolved against
	 */
	private DocumentParser document;

	/**
	 * <p>
	 * Standard constructor.
	 * </p>
	 * 
	 * @param document
	 *            The document this object is associated with.
	 * @param iObjNum
	 *            The object number.
	 * @param iGenNum
	 *            The generation number.
	 * @see PdfValue#getRefTarget()
	 */
	public PdfReference(DocumentParser document, int iObjNum, int iGenNum) {
		objectNumber = iObjNum;
		generation = iGenNum;
		this.document = document;
	}

	/**
	 * Resolve the reference, and return the contained object.
	 * 
	 * @return The resolved reference.
	 * @throws PDFException
	 */
	@Override
	public PdfObject resolve() throws PDFException {
		PdfObject obj = document.getObject(this);
		// The target is resolved again so a chain of references reaches its final object. null if
		// the document has no such object.
		return obj == null ? null : obj.resolve();
	}

	public PdfObject resolveOriginal() throws PDFException {
		PdfObject obj = document.getUncompressedObject(this);
		return obj == null ? null : obj.resolve();
	}
	
	public PdfObject resolveUpdated() throws PDFException {
		PdfObject obj = document.getParsedObject(this);
		return obj == null ? null : obj.resolve();
	}

	/** False for references that cannot be written, such as headless ones. */
	public boolean isWritable() {
		return true;
	}

	/** The object this reference points to, without following further references. */
	public PdfObject getTarget() throws PDFException {
		return document.getObject(this);
	}

	/** A reference is not held by a container. */
	@Override
	public PdfValue getParent() {
		return null;
	}

	public boolean isPresent() {
		return document.containsObject(this);
	}


	/**
	 * Create a string representation of this reference.
	 */
	@Override
	public String toString() {
		// Prints object and generation numbers, for example 12 0 R.
		return objectNumber + " " + generation + " R";
	}

	/**
	 * Resolve the reference and return the integer value of the target, or 0
	 * if it cannot be resolved.
	 */
	@Override
	public int getIntValue() {
		try {
			// A PDFException is logged and 0 returned.
			PdfObject obj = resolve();
			if (obj != null)
				return obj.getIntValue();
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}

		return 0;
	}

	/**
	 * Resolve the reference and return the double value of the target, or 0
	 * if it cannot be resolved.
	 */
	@Override
	public double getDoubleValue() {
		try {
			PdfObject obj = resolve();
			if (obj != null)
				return obj.getDoubleValue();
		} catch (PDFException e) {
			LicenseValidator.logThrowable(e);
		}

		return 0;
	}

	/**
	 * Write the reference to an output stream. This is used to reconstruct the
	 * file.
	 */
	@Override
	public void writeEncrypted(ContentWriter out, StandardSecurityHandler securityHandler, int iObjNum, int iGenNum)
			throws IOException {
		out.writeText(objectNumber + " " + generation + " R");
	}

	@Override
	public void write(PdfContentBase writer) {
		writer.writeString(objectNumber + " " + generation + " R");
	}

	/**
	 * Return the document used for resolving this reference.
	 * 
	 * @return The resolving document.
	 */
	@Override
	public DocumentParser getDocument() {
		return document;
	}

	@Override
	public PdfReference asReference() {
		return this;
	}

	public static PdfReference create(PdfValue ref, PdfObject obj) throws PDFException {
		// With no document, the object is wrapped in a PdfObjectReference and not added anywhere.
		DocumentParser doc = ref.getRefTarget();
		if (doc == null)
			return new PdfObjectReference(obj);
		
		if (obj instanceof PdfValue)
			return wrapReference(doc, (PdfValue) obj);
		else
			return doc.addObject(obj);
	}
	
	/**
	 * Get or create an indirect reference to <code>PdfValue obj</code> in doc.
	 * 
	 * @param doc
	 * @param obj
	 * @return the reference
	 * @throws PDFException
	 */
	private static PdfReference wrapReference(DocumentParser doc, PdfValue obj) throws PDFException {
		// A value from another document, or from none, is added to doc as it is.
		if (obj.getRefTarget() != doc)
			return doc.addObject(obj);

		// A value already owned by a reference in doc reuses that reference instead of getting a
		// second object number.
		if (obj.getReference() instanceof PdfReference)
			return obj.getReference();

		// A container is copied before adding, and the copy is what doc stores.
		if (obj instanceof PdfContainer)
			obj = (PdfValue) ((PdfContainer) obj).copy();

		return doc.addObject(obj);
	}

	/**
	 * Return a hash code for the {@code PdfReference}, combining the object number,
	 * the generation number and the document.
	 * 
	 * @return hash code
	 */
	@Override
	public int hashCode() {
		// Built from the same fields equals compares, so equal references hash equally.
		return objectNumber ^ generation ^ document.hashCode();
	}

	/**
	 * Return true if the second obj is a {@code PdfReference} with the same numbers
	 * in the same document.
	 * 
	 * @param obj
	 * @return true if the two references point to the same target
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PdfReference) {
			PdfReference ref = (PdfReference) obj;
			// The document is compared by identity: the same numbers in two documents are
			// different references.
			if (ref.objectNumber != this.objectNumber || ref.generation != this.generation
					|| ref.document != this.document)
				return false;
			return true;
		}
		return false;
	}

	@Override
	public void objectChanged(PdfObject obj) {
		document.putObject(this, obj);
	}
	
	public void store(PdfContainer obj) throws PDFException {
		document.putDeferredObject(this, obj);
	}

	/**
	 * Replaces the object this reference points to, so every holder of the reference sees obj.
	 */
	public void setObject(PdfObject obj) {
		objectChanged(obj);
	}

	/** Other name of setObject. */
	public void setValue(PdfObject obj) {
		setObject(obj);
	}

	/** True when other points to the same object of the same document (see equals). */
	public boolean sameReference(PdfReference other) {
		return equals(other);
	}

	/** The target as a dictionary (a stream is one too); null when it is none. */
	public PdfDictionary getDictionary() throws PDFException {
		PdfObject obj = resolve();
		return obj instanceof PdfDictionary ? (PdfDictionary) obj : null;
	}

	/** The target with references resolved; null when it cannot be resolved. */
	public PdfObject getObject() {
		try {
			return resolve();
		} catch (PDFException e) {
			return null;
		}
	}

	/** The parser this reference belongs to. */
	public DocumentParser getParser() {
		return getDocument();
	}

	/** The target with references resolved. */
	public PdfObject getReferencedObject() throws PDFException {
		return resolve();
	}

	public int getNumber() {
		return objectNumber;
	}

	public int getGenerationNumber() {
		return generation;
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	public int getGeneration() {
		return generation;
	}

	public void detach(DocumentParser other) throws PDFException {

	}

	@Override
	public PdfReference getReference() {
		return null;
	}

	@Override
	public boolean equalsValue(PdfObject obj) {
		if (obj instanceof PdfReference) {
			PdfReference ref = (PdfReference) obj;
			// Unlike equals, the document is ignored here; only the numbers must match.
			if (this.objectNumber != ref.objectNumber || this.generation != ref.generation)
				return false;

			return true;
		}
		return false;
	}
	
	/**
	 * This function creates a deep copy of a referenced object. It is used by
	 * copyObject.
	 * 
	 * @param visitedObjects
	 * @param prefix
	 * @return the reference to the copy, or <code>null</code> if the reference cannot be resolved
	 * @throws PDFException 
	 */
	@Override
	public PdfValue copyWithPrefix(Hashtable<PdfObject, PdfReference> visitedObjects, String prefix) throws PDFException {
		/*
		 * Check if this object is map to destination object already.
		 * If so, then just use the resultant PDF reference.
		 */
		PdfReference ref = visitedObjects.get(this);
		// visitedObjects is keyed by this reference, so every later occurrence returns the same
		// copy.
		if (ref == null) {
			PdfObject obj = resolve();
			// An unresolvable reference returns null and records nothing.
			if (obj != null) {
				
				if (obj instanceof PdfContainer)
					obj = ((PdfContainer) obj).copy();
				
				/* Allocate a new reference for this object. */
				ref = new PdfObjectReference(obj);
				
				/* Link to resolved object. */
				visitedObjects.put(this, ref);
				
				/*
				 * Now do the indirect link only if the object is containing. If
				 * the object is not just ignore it.
				 */
				if (obj instanceof PdfContainer)
					((PdfContainer) obj).collectIndirectsWithPrefix(visitedObjects, prefix);
			}
		}
		
		return ref;
	}

	@Override
	public PdfValue copyObject(Hashtable<PdfObject, PdfReference> visitedObjects) throws PDFException {
		return copyWithPrefix(visitedObjects, "");
	}

	/**
	 * Try and resolve the reference. If is a container, ask it to collect all
	 * its embedded references.
	 * 
	 * @param seenRefs
	 * @throws PDFException 
	 */
	@Override
	protected void collectReferences(Set<PdfReference> seenRefs) throws PDFException {
		PdfObject obj = resolve();
		// Non-container targets hold no references and are ignored.
		if (obj != null)
			if (obj instanceof PdfContainer)
				((PdfContainer) obj).collectReferences(seenRefs);
	}

	@Override
	public Attributes2 toDictionaryEntry(String key) {
		return null;
	}

}
