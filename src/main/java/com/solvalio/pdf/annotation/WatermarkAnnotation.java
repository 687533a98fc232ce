/*
 * A watermark annotation that reports "Watermark" as both its PDF subtype and its default subject.
 * Its generateAppearance is final and does nothing, so no subclass can generate an appearance.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;

import com.solvalio.pdf.font3.PageResourceManager;

public class WatermarkAnnotation extends SimpleAnnotation implements com.solvalio.pdf.annotations.NoteTextAnnotation {

	public WatermarkAnnotation(double height, PageResourceManager resourceManager) {
		super(height, resourceManager);
	}

	@Override
	public final void generateAppearance() throws PDFException {
		// do nothing
	}

	@Override
	public String getPdfSubtype() {
		return "Watermark"; //$NON-NLS-1$
	}

	@Override
	public String defaultSubject() {
		return "Watermark"; //$NON-NLS-1$
	}

}
