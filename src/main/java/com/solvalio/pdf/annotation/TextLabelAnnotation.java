/*
 * Wraps a single caller-supplied string as a simple annotation, returning that same string as its
 * contents, PDF subtype and default subject.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.FreeTextAnnotation2;

public class TextLabelAnnotation extends SimpleAnnotation implements FreeTextAnnotation2 {
	private String text;

	public TextLabelAnnotation(double pageHeight, PageResourceManager documentResources, String text) {
		super(pageHeight, documentResources);
		// The string is stored as given with no null check, so all three getters return null when
		// null is passed.
		this.text = text;
	}
	
	@Override
	public String getContents() {
		return text;
	}

	@Override
	public String getPdfSubtype() {
		return text;
	}

	@Override
	public String defaultSubject() {
		return text;
	}

	
	public final void generateAppearance() throws PDFException {
	}

}
