/*
 * Pairs a PDF object reference with a FontResourcePair. Both values are set once by the
 * constructor and are only read through getters.
 */
package com.solvalio.image.encode;

import com.solvalio.pdf.objects.PdfReference;

public class ContentFontPair {
	private PdfReference content;
	private FontResourcePair fontPair;

	public ContentFontPair(PdfReference content, FontResourcePair fontPair) {
		this.content = content;
		this.fontPair = fontPair;
	}

	public PdfReference getContent() {
		return content;
	}

	public FontResourcePair getFontPair() {
		return fontPair;
	}
	
	
}
