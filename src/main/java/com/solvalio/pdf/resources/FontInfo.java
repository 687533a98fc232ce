package com.solvalio.pdf.resources;

import com.solvalio.pdf.PDFException;

/** What a document tells about one of its fonts. */
public interface FontInfo {
	/** The base font name. */
	public String getFontName() throws PDFException;

	/** True when the font program is embedded in the document. */
	public boolean isEmbedded() throws PDFException;
}
