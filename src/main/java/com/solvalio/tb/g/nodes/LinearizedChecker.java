/*
 * Scans every indirect object of the parsed document for a dictionary that carries a Linearized
 * entry and a numeric L. It returns true at the first such dictionary whose L equals the byte
 * length of the source, and false when none matches.
 */
package com.solvalio.tb.g.nodes;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.tb.parser.PdfaDocument;

import java.io.IOException;
import java.util.Map;

public class LinearizedChecker implements LinearizationCheck {
	private PdfaDocument document;
	
	public LinearizedChecker(PdfaDocument document) {
		this.document = document;
	}
	
	@Override
	public boolean isLinearized() throws PDFException {
		for (Object o : document.pdfDocument.getEntrySet()) {
			Map.Entry entry = (Map.Entry)o;
			PdfReference ref = (PdfReference)entry.getKey();
			// Each key is cast to PdfReference and resolved, and objects that are not dictionaries
			// are skipped.
			PdfObject obj = document.pdfDocument.getObject(ref);
			
			if (!(obj instanceof PdfDictionary)) {
				continue;
			}
			
			PdfDictionary dict = (PdfDictionary)obj;
			PdfObject idicator = dict.getResolved("Linearized");
			if (idicator == null) {
				continue;
			}
			
			PdfObject L = dict.getResolved("L");
			if (!(L instanceof PdfNumber2)) {
				continue;
			}
			
			// The linearization dictionary only counts when its L entry matches the source length
			int sourceLength = ((PdfNumber2)L).getIntValue();
			try {
				if (sourceLength == document.pdfSource.length()) {
					return true;
				}
			} catch (IOException e) {
				// A failure reading the source length is printed, and the scan moves on to the
				// next object.
				e.printStackTrace();
			}
		}
		
		return false;
	}

}
