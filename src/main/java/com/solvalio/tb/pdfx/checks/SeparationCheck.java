/*
 * Flags every page whose dictionary carries a SeparationInfo entry, sending one result per such
 * page to the error handler, and deletes that entry only when the document is tagged. Untagged
 * documents are reported but left unchanged.
 */
package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;

public class SeparationCheck implements ComplianceCheck {
	/***
	 * Label for conformance check.
	 */
	private static final String separationTitle = "Page must not be separated"; //$NON-NLS-1$
	
	@Override
	public String getDescription() {
		return "PDF/X only allows non-separated pages.";
	}

	@Override
	public void check(PdfaDocument document, ErrorHandler errorHandler) throws ConformanceException {
		for (int ii = 0; ii < document.pages.size(); ii++){
			PageInfo info = document.pages.get(ii);
			PdfObject pageDesc = info.pageDict.getRaw("SeparationInfo"); //$NON-NLS-1$
			
			if (pageDesc != null){
				// The loop index is zero-based while reported pages count from one, so index 0 is
				// reported as page 1.
				errorHandler.addResult(new PageEntry(separationTitle, "Contains separation info.", ii+1, true)); //$NON-NLS-1$
				
				/*
				 * Remove the separation info when the document is tagged.
				 */
				if (document.isTagged()){
					// The entry is removed after it has been reported.
					info.pageDict.removeIgnoreCase("SeparationInfo"); //$NON-NLS-1$
				}
			}
		}
	}

}
