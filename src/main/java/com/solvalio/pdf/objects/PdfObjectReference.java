package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io2.DocumentParser;

import java.io.IOException;

/***
 * Represents a PDF Reference-type object, 'R' in PDF.
 *
 */
public class PdfObjectReference extends PdfReference {
	/**
	 * May be replaced through setTarget, which does not register this reference with the new
	 * target.
	 */
	private PdfObject target;
	
	/**
	 * Initializes object to point to target.
	 * @param target - Referent
	 */
	public PdfObjectReference(PdfObject target) {
		super(null, 0, 0);
		
		this.target = target;
		// Only container targets track their references.
		if (this.target instanceof PdfContainer)
			((PdfContainer) this.target).setReference(this);
	}
	
	@Override
	public PdfObject resolve() throws PDFException {
		// Resolves recursively, so chained references reach the final object; a null target
		// throws.
		return target.resolve();
	}
	
	/**
	 * Converts this PDF reference object to a string representation.
	 * @return Equivalent string
	 */
	@Override
	public String toString() {
		return new StringBuilder("HRef ->").append(target.toString()).toString();
	}

	/**
	 * Always fails: headless references cannot be written.
	 * @param pdfOut Output stream
	 */
	@Override
	public void writeEncrypted(ContentWriter pdfOut, StandardSecurityHandler encryptor, int objNum, int genNum) throws IOException {
		throw new IOException("Headless references cannot be written.");
	}

	@Override
	public PdfObject getTarget() {
		return target;
	}

	@Override
	public DocumentParser getDocument() {
		return null;
	}
	
	@Override
	public int hashCode() {
		// Consistent with equals, which compares targets by identity.
		return target.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PdfObjectReference)
			return target == ((PdfObjectReference) obj).target ? true : false;
		else
			return false;
	}
	
	public void addChild(PdfObject child) {
	}
	
	void setTarget(PdfObject target) {
		this.target = target;
	}
	
	@Override
	public boolean isWritable() {
		// Throws rather than returning false, so callers must not probe a reference with canWrite.
		throw new RuntimeException("Headless references cannot be written.");
	}
	
}
