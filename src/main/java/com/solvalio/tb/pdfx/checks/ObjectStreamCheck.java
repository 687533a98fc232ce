package com.solvalio.tb.pdfx.checks;

import com.solvalio.db.document.model.PageEntry;
import com.solvalio.writer2.PdfWriter;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PdfaDocument;

/**
 * Ensures that no object streams are used in the source document.
 * Object streams are a PDF 1.5 feature and not allowed in PDF/X-1 files.
 */
public class ObjectStreamCheck implements ComplianceCheck {
	/**
	 * Error message for when object streams are used.
	 */
	private final static String objectStreamMessage = "Object streams not allowed.";

	@Override
	public String getDescription() {
		return "Object streams are a PDF 1.5 feature and not allowed in PDF/x-1 files";
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler report) throws PDFException, ConformanceException {
		PdfWriter pdfDoc = (PdfWriter)doc.pdfDocument;
		// Any nonzero setting means object streams are in use.
		if (pdfDoc.hasObjStreams()) {
			report.addResult(new PageEntry(objectStreamMessage, "PDF uses object streams.", -1, true));
			// A tagged document is also changed so it saves without object streams or an xref
			// stream; a full save rewrites every object.
			if (doc.isTagged()) {
				pdfDoc.setFullRewrite(true);
				pdfDoc.setObjStreamsRetained(false);
				pdfDoc.setWriteMode(0);
			}
		}
	}
}
