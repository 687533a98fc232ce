package com.solvalio.jb.graphics;

import com.solvalio.graphics.ImagePlacer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfReference;

/**
 * The Class ContentPainter. implements {@link PageProcessor}
 */
public class ContentPainter implements PageProcessor {

	/** The content. */
	private PdfReference content;

	/**
	 * Constructor.
	 * 
	 * @param content
	 *            the content
	 */
	public ContentPainter(PdfReference content) {
		this.content = content;
	}

	@Override
	public void process(PdfPage page) throws PDFException {
		// Only a reference is added; the content object itself is shared, not copied.
		ImagePlacer.addContent(page, content);
	}
}
