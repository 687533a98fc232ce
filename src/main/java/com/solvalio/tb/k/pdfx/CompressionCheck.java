/*
 * Base for checks that reject images compressed with one named filter, which the subclass
 * constructor supplies. The image's Filter entry may be a single name or an array of names, and a
 * match in either form produces one located report.
 */
package com.solvalio.tb.k.pdfx;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.parser.ErrorHandler;

import java.awt.geom.Rectangle2D;

public abstract class CompressionCheck extends PdfxCheckBase {
	protected String filterName;
	/**
	 * Built once from the constructor's name, for example "JPXDecode compression is not
	 * permitted".
	 */
	private String failureMessage;

	public CompressionCheck(String filterName) {
		this.filterName = filterName;

		failureMessage = filterName + " compression is not permitted";
	}

	@Override
	public String getDescription() {
		return "PDF/X does not allow " + filterName + " image compression in a document."; //$NON-NLS-1$
	}

	@Override
	public void checkImage(PdfStream image, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {
		PdfObject filter = image.getResolved("Filter");
		// No Filter means nothing to report. Values other than a name or an array are ignored as
		// well.
		if (filter != null) {
			if (filter instanceof PdfArray) {
				PdfArray filters = (PdfArray) filter;
				for (int x = 0; x < filters.size(); x++) {
					PdfName name = (PdfName) filters.getResolved(x);

					if (name.isNameEqual(filterName)) {
						reportCompression(image, errors, state, pageIndex);
						// Return after the first match so that a chain listing the filter twice is
						// reported once.
						return;
					}
				}

			} else if (filter instanceof PdfName) {
				PdfName name = (PdfName) filter;
				if (name.isNameEqual(filterName)) {
					reportCompression(image, errors, state, pageIndex);
				}
			}
		}
	}

	private void reportCompression(PdfStream image, ErrorHandler errors, GraphicsState state, int pageIndex) {
		// The image's unit square, mapped by the current transform, becomes the message location.
		Rectangle2D r = state.transform.createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1)).getBounds2D();

		String description = "Image uses " + filterName + " compression";

		errors.addMessageAt(failureMessage, description, pageIndex, r); //$NON-NLS-2$
	}
}
