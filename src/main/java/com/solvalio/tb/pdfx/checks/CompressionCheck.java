/*
 * Reports each stream reachable from the document catalog whose Filter names one compression
 * method, which subclasses fix through the constructor. check walks dictionaries and arrays
 * depth-first from the catalog and passes each stream it meets to checkStream. handleObject offers
 * the same stream test to callers that feed objects one at a time. Each offending stream yields
 * one message through reportStream.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.ObjectHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * Ensures that a given compression method is not used.
 *
 */
public abstract class CompressionCheck implements ComplianceCheck, ObjectHandler {

	/**
	 * The name of the compression method
	 */
	private String compressionName;

	/**
	 * Text that should be used in the fail message.
	 */
	private String failureMessage;

	/**
	 * Create a check for the named compression method.
	 */
	public CompressionCheck(String methodName) {
		compressionName = methodName;
		// Built once so every report from this check shares one headline; for a method name
		// "LZWDecode" it reads "LZWDecode compression is not permitted".
		failureMessage = compressionName + " compression is not permitted";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "PDF/X does not permit the use of " + compressionName + " compression.";
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException {
		// Only references are recorded, so a shared object reached through indirect references is
		// walked once, while direct objects are walked each time their container is.
		Set<PdfReference> visited = new HashSet<PdfReference>();

		walkDictionary(doc.catalog, handler, visited);
	}
	
	private void walkDictionary(PdfDictionary dict, ErrorHandler handler, Set<PdfReference> visited) throws PDFException {
		for (Enumeration<PdfObject> itValues = dict.getValues(); itValues.hasMoreElements(); )
			walkObject(itValues.nextElement(), handler, visited);
	}

	private void walkArray(PdfArray array, ErrorHandler handler, Set<PdfReference> visited) throws PDFException {
		for (int i = 0; i < array.size(); ++i)
			walkObject(array.get(i), handler, visited);
	}

	private void walkObject(PdfObject obj, ErrorHandler handler, Set<PdfReference> visited) throws PDFException {

		if (obj instanceof PdfReference) {
			// Returning before resolving is what ends cycles, such as a page tree whose Kids and
			// Parent entries point at each other.
			if (visited.contains((PdfReference) obj)) {
				return;
			}

			visited.add((PdfReference) obj);
			obj = obj.resolve();
		}

		if (obj instanceof PdfStream) {
			checkStream((PdfStream) obj, handler);
		}

		if (obj instanceof PdfContainer) {
			if (obj instanceof PdfDictionary)
				walkDictionary((PdfDictionary) obj, handler, visited);

			if (obj instanceof PdfArray)
				walkArray((PdfArray) obj, handler, visited);
		}
	}

	/**
	 * Check a stream, reporting failures.
	 * 
	 * @throws PDFException
	 */
	private void checkStream(PdfStream stream, ErrorHandler handler) throws PDFException {

		PdfObject filter = stream.getResolved("Filter");
		if (filter != null) {
			if (filter instanceof PdfArray) {
				PdfArray filters = (PdfArray) filter;

				for (int i = 0; i < filters.size(); i++) {
					// The first matching entry reports and returns, so a filter array naming the
					// method twice still gives one message.
					if (((PdfName) filters.getResolved(i)).isNameEqual(compressionName)) {
						reportStream(stream, handler);
						return;
					}
				}
			} else if (filter instanceof PdfName && ((PdfName) filter).isNameEqual(compressionName)) {
				reportStream(stream, handler);
			}
		}
	}

	private void reportStream(PdfStream stream, ErrorHandler handler) throws PDFException {
		// A stream without a Subtype is named "Object" in the annotation.
		String type = "Object";

		PdfObject subtype = stream.getResolved("Subtype");
		if (subtype != null) {
			type = subtype.toString();
		}

		String annotation = type + " uses " + compressionName + " compression";

		// -1 sits where PageBoxCheck passes a page number, since this walk does not track pages.
		handler.addMessage(failureMessage, annotation, -1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleObject(PdfObject obj, ErrorHandler handler) throws PDFException {

		// Check any streams we encounter.
		if (obj instanceof PdfStream)
			checkStream((PdfStream) obj, handler);

	}
}
