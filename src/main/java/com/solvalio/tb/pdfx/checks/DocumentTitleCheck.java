/*
 * Reports a missing title when the trailer has no Info dictionary or its Title is null or empty.
 * When isTagged is true, it then sets the document info title to a fallback name. The fallback is
 * the document id if there is one, otherwise the source file's name, otherwise the empty string.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;
import com.solvalio.db.document.model.PageEntry;

import java.io.File;

/**
 * Check that the document has a title defined in the document information dictionary.
 */
public class DocumentTitleCheck implements ComplianceCheck {
	
	private static final String MISSING_TITLE_MESSAGE = "Document title missing"; //$NON-NLS-1$
	
	@Override
	public String getDescription() {
		return "PDF/X requires that a document have a title.";
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException {
		PageEntry pe = null ;
		PdfDictionary info = (PdfDictionary) doc.trailer.getResolved("Info");
		
		File file = doc.sourceDocument.getFile();
		
		String docId = doc.getDocumentId() ;
		
		String fileName = docId != null ? docId : file != null ? file.getName() : "";
		
		if(info == null){
			// The last argument is true only when the fallback name is non-empty; both branches
			// use the same rule.
			pe = new PageEntry(MISSING_TITLE_MESSAGE, "Document title missing: Document info is missing", -1, !fileName.isEmpty()) ;
			
		} else if(StringUtil.isNullOrEmpty(info.getResolved("Title"))){
			pe = new PageEntry(MISSING_TITLE_MESSAGE, "Document title missing.", -1, !fileName.isEmpty()) ;
		}
		
		if (pe != null) {
			handler.addResult(pe);
			
			if (doc.isTagged()) {
				doc.sourceDocument.getDocumentInfo().setTitle(fileName);
			}
		}
	}
}
