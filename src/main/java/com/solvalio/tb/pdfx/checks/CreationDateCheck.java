/*
 * Reports a document that has no creation date, as a single result on page -1, either because the
 * trailer has no Info dictionary or because Info lacks a CreationDate entry. When the document is
 * tagged, it then sets the source document's creation date to the current time.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

import java.util.Date;

/**
 * Verifies that the creation date is specified in the document.
 */
public class CreationDateCheck implements ComplianceCheck {
	/**
	 * Error message indicating a document creation date is missing.
	 */
	private final static String creationDateMessage = "Document creation date missing"; 
	
	/**
	 * Create a new creation date checker.
	 */
	public CreationDateCheck() {
	}

	@Override
	public String getDescription() {
		return "PDF/X requires that a document specify the date it was created.";
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler report) throws PDFException {
		PdfDictionary docInfo = (PdfDictionary)doc.trailer.getResolved("Info");
		PageEntry problem = null;
		if (docInfo == null) {
			// Both cases share the same label, but their descriptions differ, so a missing Info
			// dictionary can be told apart from a missing CreationDate entry.
			problem = new PageEntry(creationDateMessage, "Document creation date missing: Document info is missing", -1, true);
		} else {
			if (docInfo.getResolved("CreationDate") == null) {
				problem = new PageEntry(creationDateMessage, "Document creation date missing.", -1, true);
			}
		}
		if (problem != null) {
			report.addResult(problem);
			// The repair runs only after the problem has been reported, and only for tagged
			// documents; untagged ones are left unchanged.
			if (doc.isTagged()) {
				doc.sourceDocument.getDocumentInfo().setCreationDate(new Date());
			}
		}
	}
}
