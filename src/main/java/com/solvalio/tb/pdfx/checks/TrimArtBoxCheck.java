package com.solvalio.tb.pdfx.checks;

import com.solvalio.graphics.PdfPage;
import com.solvalio.db.document.model.PageEntry;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.parser.PageInfo;
import com.solvalio.tb.parser.PdfaDocument;

import java.awt.geom.Rectangle2D;

/**
 * PDF/X requires that every page define either the TrimBox or ArtBox 
 * 
 */
public class TrimArtBoxCheck implements ComplianceCheck {
	/**
	 * Page entries use these strings as their titles.
	 */
	private static final String TRIM_ART_MISSING = "TrimBox or ArtBox missing"; //$NON-NLS-1$
	private static final String BOTH_BOXES_PRESENT = "Both TrimBox and ArtBox are present"; //$NON-NLS-1$

	
	@Override
	public String getDescription() {
		return "PDF/X requires that all pages define either a TrimBox or a BleedBox."; //$NON-NLS-1$
	}

	@Override
	public void check(PdfaDocument doc, ErrorHandler reporter) throws PDFException {
		for (int i = 0; i < doc.pages.size(); ++i) {
			PageInfo pi = doc.pages.get(i);
			PdfObject trimBox = pi.pageDict.getRaw("TrimBox"); //$NON-NLS-1$
			PdfObject artBox = pi.pageDict.getRaw("ArtBox"); //$NON-NLS-1$

			// Keys are read raw, so an indirect reference counts as present even if it resolves to
			// null.
			if (trimBox == null && artBox == null) {
				/*
				 * Both trim and art boxes are absent, report error
				 */
				PageEntry pe = new PageEntry(TRIM_ART_MISSING, "Missing Trim and Art box.", i + 1, true); //$NON-NLS-1$
				reporter.addResult(pe);
				
				// In tagged mode the page is repaired by adding a TrimBox taken from the first box
				// that exists, in the order BleedBox, CropBox, MediaBox.
				if(doc.isTagged()){
					PdfPage po = (PdfPage) pi.page;
					Rectangle2D trimRect = po.getBleedBox();
					if(trimRect == null)
						trimRect = po.getCropBox();
					if(trimRect == null)
						trimRect = po.getMediaBox();
					if(trimRect == null)
						throw new PDFException("Error creating TrimBox, no MediaBox found on page: " + (i+1)); //$NON-NLS-1$
					po.setTrimBox(trimRect);
				}
				
				// Skip the both-present test, which cannot hold when neither box exists.
				continue;
			}
			if (trimBox != null && artBox != null) {
				/*
				 * Both trim and art boxes are present in the page, report
				 * error
				 */
				PageEntry pe = new PageEntry(BOTH_BOXES_PRESENT,
						"Both TrimBox and ArtBox are not allowed to be present", i + 1, true); //$NON-NLS-1$
				reporter.addResult(pe);
				
				//If in tagged mode, remove the Invalid ArtBox
				if(doc.isTagged()){
					// The TrimBox is kept and the ArtBox dropped, leaving exactly one of the two.
					pi.pageDict.removeIgnoreCase("ArtBox"); //$NON-NLS-1$
				}
			}
		}
	}
}
