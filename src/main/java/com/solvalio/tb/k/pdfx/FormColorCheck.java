/*
 * Examines form XObjects that have a Group dictionary and reports each one as transparency. It
 * then passes the group's color space through the shared color space mode check.
 */
package com.solvalio.tb.k.pdfx;

import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.pdfua.ImageRestrictionChecks;
import com.solvalio.tb.parser.ErrorHandler;

public class FormColorCheck extends PdfxCheckBase {
	private boolean strictColors;

	public FormColorCheck(boolean strictColors) {
		this.strictColors = strictColors;
	}

	@Override
	public String getDescription() {
		return "Check Form colors for PDF/X compliance."; //$NON-NLS-1$
	}

	@Override
	public void checkForm(PdfStream formXObject, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {
		PdfDictionary groupDict = (PdfDictionary) formXObject.getResolved("Group");
		// Forms without a Group entry are not checked at all here.
		if (groupDict == null) {
			return;
		}

		errors.addMessage("Transparency not permitted", "Form XObject uses transparency group", pageIndex); //$NON-NLS-2$
		// Stays the PdfNull instance when the group names no color space under either key.
		ColorConverter converter = PdfNull.getInstance();
		PdfObject csObject = groupDict.getResolved("ColorSpace");
		if( csObject == null ){
			// ColorSpace wins when both keys exist, and CS is only the fallback.
			csObject = groupDict.getResolved("CS");
		}
		if (csObject != null) {
			converter = resourceManager.loadAppearance(csObject, pageResources);
		}
		// Null bounds mean the messages carry no page location.
		ImageRestrictionChecks.checkColorSpaceMode(converter, strictColors, "Image", errors, pageIndex, null);
	}
}
