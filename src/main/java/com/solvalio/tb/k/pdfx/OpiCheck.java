/*
 * Looks for an OPI dictionary on both image and form XObjects and reports each one found. When
 * configured, it also deletes the entry from the stream dictionary.
 */
package com.solvalio.tb.k.pdfx;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.db.document.model.PageEntry;

public class OpiCheck extends PdfxCheckBase {
	private final static String opiTitle = "OPI information present"; //$NON-NLS-1$
	/**
	 * Off by default through the no-argument constructor. When on, the check edits the same
	 * document object it inspects.
	 */
	private boolean removeOpi;

	public OpiCheck() {
		this(false);
	}

	public OpiCheck(boolean removeOpi) {
		this.removeOpi = removeOpi;
	}

	@Override
	public String getDescription() {
		return "PDF/X does not permit the use of OPI content."; //$NON-NLS-1$
	}

	@Override
	public void checkImage(PdfStream image, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {
		checkOpi(image, errors, pageIndex);
	}

	@Override
	public void checkForm(PdfStream formStream, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {
		checkOpi(formStream, errors, pageIndex);
	}

	private void checkOpi(PdfStream stream, ErrorHandler errors, int pageIndex) throws PDFException {
		// If the OPI key is absent, there is no report and no change.
		PdfDictionary opiDict = (PdfDictionary) stream.getResolved("OPI");
		if (opiDict != null) {
			errors.addResult(new PageEntry(opiTitle, "OPI entry is not permitted.", pageIndex, true)); //$NON-NLS-1$

			// Removal follows the report, so the message is recorded even when the entry is
			// stripped.
			if (removeOpi) {
				stream.remove("OPI");
			}
		}
	}
}
