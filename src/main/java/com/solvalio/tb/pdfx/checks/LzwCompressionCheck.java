/*
 * Walks every object reachable from the document catalog and, for each stream whose Filter names
 * LZWDecode or LZW, replaces the stream data with its decoded bytes. check starts the walk, and
 * scanObject resolves references, hands streams to checkStreamFilter and recurses through
 * scanDictionary and scanArray. One visited set is shared by the whole walk, so a shared or cyclic
 * object is followed once. checkObject applies the same stream handling to a single object without
 * visiting its children.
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
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class LzwCompressionCheck implements ComplianceCheck {
	public LzwCompressionCheck() {
	}
		
	@Override
	public String getDescription()
	{
		return "PDF/X does not permit the use of LZW compression.";
	}

	
	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException {
		//scan all dictionaries
		Set<PdfReference> visited = new HashSet<PdfReference>();
		// The walk starts at the catalog, so objects reachable only from the trailer are not
		// scanned.
		scanDictionary(doc.catalog, handler, visited);
	}

	/** Go through all the values of the dictionary recursively **/
	private void scanDictionary (PdfDictionary dict, ErrorHandler handler, Set<PdfReference> visited) throws PDFException {
		Enumeration<PdfObject> values = dict.getValues();
		while (values.hasMoreElements()) {
			PdfObject value = values.nextElement();
			scanObject(value, handler, visited);
		}
	}

	/** Go through all the entries in the array **/
	private void scanArray (PdfArray array, ErrorHandler handler, Set<PdfReference> visited) throws PDFException {
		for (int ii=0; ii<array.size(); ++ii) {
			PdfObject obj = array.getRaw(ii);
			scanObject(obj, handler, visited);
		}
	}

	
	/** Based on the type of the object, maybe scan child objects **/
	private void scanObject (PdfObject obj, ErrorHandler handler, Set<PdfReference> visited) throws PDFException {
		if (obj instanceof PdfReference) {
			//Dont get into infinite loop
			PdfReference ref = (PdfReference)obj;
			// Only references are recorded, not direct objects; a reference seen before returns
			// here, so a cycle such as a child pointing back to its parent ends the recursion.
			if (visited.contains(ref)) {
				return;
			}
			visited.add(ref);
			obj = obj.resolve();
		}
		
		//Remove the LZW filters
		if (obj instanceof PdfStream) {
			PdfStream strm = (PdfStream)obj;
			checkStreamFilter (strm, handler);
		}
		
		// Only dictionaries and arrays have children to follow; names, numbers and other plain
		// values end the recursion here.
		if (obj instanceof PdfContainer) {
			if (obj instanceof PdfDictionary) {
				scanDictionary((PdfDictionary)obj, handler, visited);
			}
			if (obj instanceof PdfArray) {
				scanArray((PdfArray)obj, handler, visited);
			}
		}
	}

	private void checkStreamFilter (PdfStream stream, ErrorHandler handler) throws PDFException {
		PdfObject filters = stream.getResolved("Filter");
		if (filters != null) {
			// image streams are left unchanged
			PdfObject subtype = stream.getResolved("subtype");
			if (subtype instanceof PdfName && subtype.isNameEqual("Image"))
				return;
			
			// Filter may be a single name or an array of names; in the array case the first LZW
			// entry found triggers one decode and setData, and the method returns without
			// examining later entries.
			if (filters instanceof PdfArray) {
				PdfArray array = (PdfArray)filters;
				for (int ii=0; ii<array.size(); ++ii) {
					PdfName filter = (PdfName)array.get(ii);
					// Both the full name LZWDecode and the short form LZW are matched.
					if (filter.isNameEqual("LZWDecode")|| filter.isNameEqual("LZW")) {
						byte[] decodedData = stream.getDecodedData();
						stream.setData(decodedData);
						return;
					}
				}
			} else if (filters instanceof PdfName) {
				PdfName filter = (PdfName)filters;
				if (filter.isNameEqual("LZWDecode")|| filter.isNameEqual("LZW")) {
					byte[] decodedData = stream.getDecodedData();
					stream.setData(decodedData);
					return;
				}
			}
		}
	}

	/**
	 * Unlike check, this handles only the given object: no reference is resolved and no child is
	 * visited.
	 */
	public void checkObject (PdfObject obj, ErrorHandler handler) throws PDFException {
		if (obj instanceof PdfStream) {
			PdfStream strm = (PdfStream)obj;
			checkStreamFilter (strm, handler);
		}
	}
}
