package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PageResourceManager;

/**
 * RichMedia annotation whose subject and PDF subtype are both the fixed string "RichMedia". Its
 * final generateAppearance does nothing, so no appearance is built here.
 */
public class RichMediaAnnotation extends SimpleAnnotation implements
		RichMediaSupport {
	public RichMediaAnnotation(double pageHeight, PageResourceManager resourceManager) {
		super(pageHeight, resourceManager);
	}

	@Override
	public String defaultSubject() {
		return "RichMedia";
	}

	@Override
	public String getPdfSubtype() {
		return "RichMedia";
	}

    
    public final void generateAppearance() throws PDFException {
        // NOP.
    }
}
