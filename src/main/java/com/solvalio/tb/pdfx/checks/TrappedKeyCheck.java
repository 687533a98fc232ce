package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.rb.document.PdfDocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

public class TrappedKeyCheck implements ComplianceCheck {
	private static final String TRAPPED_KEY_ERROR = "Trapped key not true or false";
	
	@Override
	public String getDescription()
	{
		return "PDF/X requires the presence of the Trapped key with either a true or false value.";
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler handler) throws PDFException {
		PageEntry entry = null;
		
		// Check if the trapped key value is true or false
		PdfDictionary docInfo = (PdfDictionary)doc.trailer.getResolved("Info");
		// The document info, the key itself, or its value can each produce at most one entry. A
		// value must be exactly "true" or "false".
		if(docInfo == null)
		{
			entry = new PageEntry (TRAPPED_KEY_ERROR, "Missing Trapped key: Document info is missing", -1, true); //Error is fixable
		}
		else
		{
			PdfObject trapped = docInfo.getResolved("Trapped");	
			if (trapped == null) {
				entry = new PageEntry (TRAPPED_KEY_ERROR, "Missing Trapped key.", -1, true); //Error is fixable
			} else if (!StringUtil.isEqual(trapped.getText(), "false") && !StringUtil.isEqual(trapped.getText(), "true")) {
				entry = new PageEntry (TRAPPED_KEY_ERROR, "Invalid trapped key value: " + trapped.getText(), -1, true); //Error is fixable
			}
		}
		
		if (entry != null)
			handler.addResult(entry);
		
		// if an error was found and tagged, set the Trapped key to false
		if (entry != null && doc.isTagged())
			((PdfDocumentInfo)doc.sourceDocument.getDocumentInfo()).setTrapped("False");

	}
}
