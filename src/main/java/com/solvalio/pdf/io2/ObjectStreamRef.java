/*
 * Points at an object stream by object number with generation 0 and resolves it through the
 * document parser. It throws a PDFException when the object is missing or is not a stream.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

public class ObjectStreamRef {

	private PdfReference ref;
	private DocumentParser document;

	public ObjectStreamRef(int ref, DocumentParser document) {
		this.ref = new PdfReference(document, ref, 0);
		this.document = document;
	}

	public PdfStream resolveStream() throws PDFException {
		PdfObject object = document.getObject(ref);
		if (object instanceof PdfStream) {
			return (PdfStream) object;
		} else if (object == null) {
			throw new PDFException("Missing object stream.");
		} else {
			throw new PDFException("Invalid object stream.");
		}
	}

	public PdfReference getRef() {
		return ref;
	}
}
