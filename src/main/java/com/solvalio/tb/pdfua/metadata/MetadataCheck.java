/*
 * Checks the source document's XMP metadata for PDF/UA: the metadata must exist and must hold the
 * pdfuaid part property and a dc:title. Each call to visit(CanvasContext) runs these tests once
 * and adds each failure as an unflagged result to the context's options, through fail, report and
 * createIssue. When the document info is of another type, no XMP test runs.
 */
package com.solvalio.tb.pdfua.metadata;

import com.solvalio.rb.document.PdfDocumentInfo;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.tb.pdfua.Check;
import com.solvalio.tb.content.CanvasContext;
import com.solvalio.tb.drawing.RectangleItem;
import com.solvalio.tb.parser.ConformanceException;
import com.solvalio.tb.visitor.Visitor;
import com.solvalio.tb.visitor.node.PageHandler;
import com.solvalio.util.LicenseValidator;
import com.solvalio.db.compliance.ComplianceCheck;
import com.solvalio.db.document.DocumentProvider;
import com.solvalio.db.document.PageInfo;

/**
 * Checks that the XMP metadata is present and contains the PDF/UA identifier and a dc:title.
 */
public class MetadataCheck extends Check implements PageHandler, ComplianceCheck {
	private static final MetadataCheck instance = new MetadataCheck();
	
	public static MetadataCheck getInstance() {
		return instance;
	}
	
	@Override
	public void visit(CanvasContext cc) throws PDFException, ConformanceException {
		DocumentInfo info = cc.getDocument().sourceDocument.getDocumentInfo();
		// XMP checks run only when the document info is an PdfDocumentInfo; otherwise nothing is
		// reported and the mismatch is handed to rethrowIfDev.
		if(info instanceof PdfDocumentInfo) {
			PdfDocumentInfo dpi = (PdfDocumentInfo) info;
			
			// Without metadata neither property lookup can succeed, so one failure is reported and
			// both lookups are skipped.
			if(dpi.getXMPMetadata() == null) {
				fail("XMP Metadata is missing.", cc);
				return;
			}

			// Only a null result counts as missing. The two lookups are independent, so one
			// document can receive both failures.
			if(dpi.getXmpValue("http://www.aiim.org/pdfua/ns/id/", "pdfuaid", "part") == null) {
				fail("The metadata stream in the Catalog dictionary does not include the PDF/UA identifier.", cc);
			}

			if(dpi.getXmpValue("http://purl.org/dc/elements/1.1/", "dc", "title") == null) {
				fail("Metadata stream does not contain dc:title", cc);
			}
		}
		else {
			LicenseValidator.rethrowIfDev(new RuntimeException("DocumentInfo is not DocumentInfoProcess: unable to check XMP data"));
		}
	}
	
	protected void fail(String s, CanvasContext cc) {
		report(s, cc, false);
	}
	
	protected void report(String s, CanvasContext cc, boolean flagged) {
		cc.getOptions().addResult(createIssue(s, cc, flagged));
	}

	protected PageInfo createIssue(String s, CanvasContext cc, boolean flagged) {
		return new RectangleItem(getCheckpointName(), s, -1, null, flagged, this);
	}

	@Override
	public String getCheckpointName() {
		// This is the same string that getTitle returns, but the two are kept separately, so
		// changing one does not change the other.
		return "PDF/UA Matterhorn Checkpoint 06, Metadata";
	}

	@Override
	public String getTitle() {
		return "PDF/UA Matterhorn Checkpoint 06, Metadata";
	}

	@Override
	public void check(Visitor v) {
		v.visit(this);
	}

	@Override
	public boolean check(DocumentProvider source) {
		return equals(source.getModel());
	}

	@Override
	public String getConformanceLevel() {
		// Returns the title itself, so the conformance text always matches getTitle.
		return getTitle();
	}
}
