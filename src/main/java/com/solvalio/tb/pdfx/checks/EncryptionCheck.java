package com.solvalio.tb.pdfx.checks;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

/**
 * This checks for documents that are encrypted. PDF/X permits no documents to be encrypted 
 *
 */
public class EncryptionCheck implements ComplianceCheck {
	private static final String ENCRYPTED_MESSAGE = "Document is encrypted";

	@Override
	public String getDescription() {
		return "PDF/X does not permit documents to be encrypted.";
	}

	@Override
	public void check(PdfaDocument pdfa, ErrorHandler reporter) throws PDFException {
		PdfObject encrypt = pdfa.trailer.getResolved("Encrypt");
		// An explicit null Encrypt entry is treated the same as no entry.
		if (encrypt != null && !(encrypt instanceof PdfNull)) {
			// document is encrypted
			reporter.addMessage(ENCRYPTED_MESSAGE, "Document is encrypted.", -1);
		}
	}
}
