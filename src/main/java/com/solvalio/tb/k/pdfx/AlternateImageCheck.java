/*
 * Reports image XObjects whose Alternates array marks an entry as the default for printing, and
 * can delete that flag in place. It also recurses into each alternate's Image stream, so nested
 * alternates are checked the same way.
 */
package com.solvalio.tb.k.pdfx;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.db.document.model.PageEntry;

public class AlternateImageCheck extends PdfxCheckBase {
	private final static String alternateTitle = "Alternate images for printing"; //$NON-NLS-1$
	/**
	 * When true, a flagged alternate is both reported and edited, so the caller's document object
	 * changes.
	 */
	private boolean removeDefault = false;

	@Override
	public String getDescription() {
		return "PDF/X does not permit the use of alternate images for printing."; //$NON-NLS-1$
	}

	public AlternateImageCheck(boolean removeDefault) {
		this.removeDefault = removeDefault;
	}

	public AlternateImageCheck() {
		this(false);
	}

	@Override
	public void checkImage(PdfStream image, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {
		// A missing Alternates entry ends the check with no result.
		PdfArray alternates = (PdfArray)image.getResolved("Alternates");
		if (alternates != null) {
			for (int x = 0; x < alternates.size(); ++x) {
				PdfDictionary altDict = (PdfDictionary) alternates.getResolved(x);
				boolean defForPrint = StringUtil.getBoolean(altDict.getResolved("DefaultForPrinting"), false); 
				if( defForPrint ){
					errors.addResult(new PageEntry(alternateTitle, "Alternate image is default for printing.", pageIndex, true)); //$NON-NLS-1$
					
					// The result is recorded before removal, so a fix still leaves a report for
					// this run.
					if (removeDefault) {
						altDict.remove("DefaultForPrinting");
					}
				}
				
				// Alternates without an Image stream are skipped. Others go back through this same
				// method, which is how deeper levels get visited.
				PdfStream stream = (PdfStream)altDict.getResolved("Image");
				if (stream != null) {
					checkImage(stream, state, errors, pageIndex, pageResources, resourceManager);
				}
			}
		}
	}
}
