package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

public class DocumentIdCheck implements ComplianceCheck {
	private static final String DOCUMENT_ID_ERROR = "Document ID missing";
	
	public DocumentIdCheck() {
	}
	
	@Override
	public String getDescription() {
		return "PDF/X requires that a document specify a document ID.";
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException {
		// check if the doc has an ID
		if (doc.trailer.getResolved("ID") == null) {
			// report issue
			handler.addResult(new PageEntry (DOCUMENT_ID_ERROR, "Document ID missing.", -1, true)); //Error is fixable
			// if tagged, add an ID using the same value for both parts
			if (doc.isTagged()) {
				// The same string object fills both ID slots, so the permanent and changing
				// identifiers are equal.
				PdfString fileId  = new PdfString(StringUtil.generateId(), 1);
				
				PdfArray ids = new PdfArray();
				ids.append(fileId);
				ids.append(fileId);
				doc.trailer.putEntry("ID", ids);
			}
		}
	}

}
