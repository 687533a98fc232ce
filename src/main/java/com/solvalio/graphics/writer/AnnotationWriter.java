package com.solvalio.graphics.writer;

import com.solvalio.graphics.DocumentUtils;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.objects.PdfReference;

/**
 * Writes changed annotations back into their document.
 */
public class AnnotationWriter {

	private AnnotationWriter() {
	}

	/**
	 * Stores the annotation's dictionary as the object the reference points to, so the next save
	 * (also an incremental one) writes the changed annotation, and marks the document modified.
	 * An annotation that is not yet an object of the document (no reference) is left alone.
	 */
	public static void update(PdfReference ref, PdfAnnotation annotation, ProcessDocument doc) throws PDFException {
		// A null reference means the annotation is not yet an object of the document. Either null
		// returns without writing anything or marking the document modified.
		if (ref == null || doc == null) {
			return;
		}
		DocumentUtils.getObjectWriter(doc).putObject(ref, annotation.getDictionary());
		DocumentUtils.setModified(doc, true);
	}
}
