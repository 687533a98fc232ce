package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.StreamSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class FdfDocument extends DocumentParser {
	private static final String FDF_HEADER = "%FDF-1.2\n"; //$NON-NLS-1$

	public FdfDocument() {
		this.entries = new Hashtable<PdfReference, ObjectEntry>();
		objectCount = 1;

		PdfReference rootRef = addObject(new PdfDictionary());

		trailer = new PdfDictionary();
		// The new empty dictionary becomes the Root of the trailer.
		trailer.putEntry("Root", rootRef); //$NON-NLS-1$
	}

	public FdfDocument(File inFile) throws IOException, PDFException {
		super(new FileSource(inFile), null);
	}

	public FdfDocument(InputStream is) throws IOException, PDFException {
		super(new StreamSource(is), null);
	}

	/**
	 * Copies an object of another document into this FDF under a reference reserved before with
	 * addObject, together with the objects it refers to. References found in the table (by the
	 * source reference) are pointed at their entries here; the source is not changed.
	 */
	public void copyObjectTo(PdfReference target, com.solvalio.pdf.objects.PdfObject source,
			Hashtable<com.solvalio.pdf.objects.PdfObject, PdfReference> table) throws PDFException {
		PdfReference copied = resolveObject(null, source, table);
		ObjectEntry entry = entries.remove(copied);
		entries.put(target, entry);
		com.solvalio.pdf.objects.PdfObject value = ((DirectObjectResolver) entry).getValue();
		if (value instanceof com.solvalio.pdf.objects.PdfContainer) {
			((com.solvalio.pdf.objects.PdfContainer) value).setReference(target);
		}
	}

	public void write(ContentWriter stream) throws IOException, PDFException {
		stream.writeText(FDF_HEADER);

		// Hashtable order is not by object number, so objects are written in no fixed order. No
		// xref table is written, only the trailer.
		Enumeration<PdfReference> keys = entries.keys();

		while (keys.hasMoreElements()) {
			PdfReference objRef = keys.nextElement();
			ObjectEntry resolver = entries.get(objRef);
			// Any other kind of entry stops the write, even though part of the output has already
			// been written.
			if (!(resolver instanceof DirectObjectResolver))
				throw new PDFException("FDF Store can only handle new objects."); //$NON-NLS-1$

			stream.writeText(objRef.getObjectNumber() + " " + objRef.getGeneration() + " obj\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			((DirectObjectResolver) resolver).getValue().write(stream, null, objRef.getObjectNumber(), objRef.getGeneration());
			stream.writeText("\nendobj\n"); //$NON-NLS-1$
		}

		stream.writeText("trailer\n"); //$NON-NLS-1$
		// Passes -1, -1 because the trailer is not an indirect object.
		trailer.write(stream, null, -1, -1);
		stream.writeText("%%EOF\n"); //$NON-NLS-1$
		stream.flush();
	}
}
