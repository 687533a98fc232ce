/*
 * Reports a missing modification date when the trailer has no Info dictionary or Info has no
 * ModDate entry. When isTagged is true, it then sets the document info's modified date to the
 * current time. Only presence is tested; an existing ModDate value is not parsed or validated.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.db.document.model.PageEntry;

import java.util.Date;

/**
 * Check that the document has a modification date defined in the document information dictionary.
 */
public class ModificationDateCheck implements ComplianceCheck {
	private static final String MOD_DATE_MISSING_MESSAGE = "Document modification date missing"; //$NON-NLS-1$

	@Override
	public String getDescription() {
		return "PDF/X requires that a document specify the date it was modified.";
	}
	
	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException {
		PdfDictionary info = (PdfDictionary) doc.trailer.getResolved("Info");
		PageEntry pe = null;
		if(info == null){
			// Both entries pass true as the last argument, whatever the document's file or id.
			pe = new PageEntry(MOD_DATE_MISSING_MESSAGE, "Document modification date missing: Document info is missing", -1, true);
		}else if(info.getResolved("ModDate") == null){
			pe = new PageEntry(MOD_DATE_MISSING_MESSAGE, "Document modification date missing.", -1, true);
		}
		
		if(pe != null){
			handler.addResult(pe);
			
			if(doc.isTagged()){
				doc.sourceDocument.getDocumentInfo().setModifiedDate(new Date());
			}
		}
	}

}
