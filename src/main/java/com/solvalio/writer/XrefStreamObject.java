package com.solvalio.writer;

import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

/**
 * PdfReference extended to use for xref streams. 
 * 
 *
 */
public class XrefStreamObject extends PdfReference {

	/**
	 * @see PdfReference#PdfReference(DocumentParser, int, int)
	 * @param doc Document where the Reference lives
	 * @param objectNumber Reference number/ID
	 * @param generation Reference revision
	 */
	public XrefStreamObject(DocumentParser doc, int objectNumber, int generation) {
		super(doc, objectNumber, generation);
	}
	
	/**
	 * @see com.solvalio.pdf.objects.PdfObject#resolve()
	 */
	@Override
	public PdfObject resolve() {
		// Returns itself instead of looking the object up in the parser.
		return this;
	}
	
	public boolean isReference() {
		return true;
	}

}
