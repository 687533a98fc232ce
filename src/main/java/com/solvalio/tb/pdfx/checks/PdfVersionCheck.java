/*
 * Reports a message when the document version, parsed as a double from doc.sourceName, exceeds the
 * maximum given to the constructor; the document itself is not changed.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

public class PdfVersionCheck implements ComplianceCheck {
	private static final String INVALID_VERSION_KEY = "Invalid PDF version";
	
	private double maxVersion;
	
	public PdfVersionCheck(double version) {
		maxVersion = version;
	}
		
	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) {		
		// With a maximum of 1.3, "1.3" passes and "1.4" is reported.
		if (Double.valueOf(doc.sourceName) > maxVersion) {
			handler.addMessage(INVALID_VERSION_KEY, 
					"Document version (" + doc.sourceName + ") is higher than maximum version (" + 
							maxVersion + ")",
					-1);
		}
	}
	
	@Override
	public String getDescription() {
		return "The PDF version must be " + maxVersion + " or lower.";
	}

}
