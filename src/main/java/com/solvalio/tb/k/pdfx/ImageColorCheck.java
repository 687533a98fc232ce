package com.solvalio.tb.k.pdfx;

import com.solvalio.rb.colorspace.ColorConverter;
import com.solvalio.rb.colorspace.Colors;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.pdfua.ImageRestrictionChecks;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.db.document.model.PageEntry;

import java.awt.geom.Rectangle2D;

/**
 * Checks an image's color space, transparency, halftone and transfer functions, and optionally its
 * soft mask entry.
 */
public class ImageColorCheck extends PdfxCheckBase {
	private boolean strict;
	private boolean skipSoftMask = false;

	/**
	 * Create the image color check. This check determines if the color spaces used in images satisfy PDF/X requirements.
	 * @param strict - strict versions of PDF/X only allow CMYK (and spot colors) for color spaces.
	 */
	public ImageColorCheck(boolean strict) {
		this.strict = strict;
	}

	/**
	 * Create the image color check. This check determines if the color spaces used in images satisfy PDF/X requirements.
	 * @param strict - strict versions of PDF/X only allow CMYK (and spot colors) for color spaces.
	 */
	public ImageColorCheck(boolean strict, boolean skipSoftMask) {
		this(strict);

		this.skipSoftMask = skipSoftMask;
	}

	@Override
	public String getDescription() {
		return "Check image colors for PDF/X compliance."; //$NON-NLS-1$
	}

	@Override
	public void checkImage(PdfStream image, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {
		// get the color space
		ColorConverter converter = PdfNull.getInstance();
		// The full key is tried first, then the abbreviated key used by inline images.
		PdfObject csObject = image.getResolved("ColorSpace");
		if (csObject == null) {
			csObject = image.getResolved("CS");
		}
		// With no color space and no image mask flag, the PdfNull converter from above is kept.
		if (csObject != null) {
			converter = resourceManager.loadAppearance(csObject, pageResources);
		} else if (image.getResolved("imagemask") != null && StringUtil.isTrue(image.getResolved("imagemask"))) {
			converter = Colors.getInstance();
		}
		
		// Image placement on the page: the unit square mapped through the current transform.
		Rectangle2D r = state.transform.createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1)).getBounds2D();

		// A null converter is reported directly only in non-strict mode; strict mode passes it on
		// to the color space check.
		if (converter == null && !strict) {
			errors.addResult(new PageEntry("Uses colors other than CMYK or Spot", "Image is missing Color Space object.", pageIndex, r, false));
		} else {
			ImageRestrictionChecks.checkColorSpaceMode(converter, strict, "Image", errors, pageIndex, r);
		}

		// skipSoftMask turns off both the graphics state transparency check and the image's own
		// smask check below.
		if (!skipSoftMask) {
			ImageRestrictionChecks.checkTransparency(state.fillAlpha, state.softMask, errors, pageIndex, r);
		}
		ImageRestrictionChecks.checkHalftone(state.textState, errors, pageIndex, r);
		ImageRestrictionChecks.checkTransferFunctions(state, errors, pageIndex, r);
		
		if (!skipSoftMask && image.getResolved("smask") != null) {
			errors.addMessage("Transparency not permitted", "Soft mask (transparency) not allowed in images", pageIndex);
		}
	}
}
