/*
 * Flags an optional-content properties entry in the document catalog as a PDF/X violation and, for
 * a tagged document, removes it from the catalog.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

/**
 * Check document for Optional Content dictionary
 * 
 */
public class OptionalContentCheck implements ComplianceCheck {
	private static final String OC_NAME = "Optional Content"; //$NON-NLS-1$

	@Override
	public String getDescription() {
		return "Optional Content is not allowed in PFD/X versions based on PDF versions prior to 1.5"; //$NON-NLS-1$
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler reporter) throws PDFException {
		if (doc.catalog.getResolved("ocproperties") != null) { //$NON-NLS-1$
			// The removal happens before the report is added; the report is made whether or not
			// the document is tagged.
			if(doc.isTagged())
				doc.catalog.removeIgnoreCase("ocproperties"); //$NON-NLS-1$
			
			reporter.addResult(new PageEntry(OC_NAME, "OCProperties dictionary found, but not allowed in this version of PDF/X", -1, true)); //$NON-NLS-1$
		}
	}
}
