package com.solvalio.ocr;

import com.solvalio.graphics.PdfPage;
import com.solvalio.pdf.PDFException;

/**
 * The OCR engine as the viewer's OCR task uses it: recognizes a page and returns the words
 * with their positions on the page (hOCR), from which the task places the invisible text layer.
 */
public class OcrEngine extends TesseractEngine {

	/**
	 * Recognizes the text of a page rendered at the given resolution.
	 * 
	 * @param language the Tesseract language code(s), e.g. "eng"
	 * @return the recognized words and their boxes as hOCR
	 */
	public String recognize(String language, PdfPage page, int dpi, OcrOptions options) throws PDFException, OcrException {
		// hOCR boxes are in pixels of the image rendered at dpi, so placing them on the page means
		// scaling by 72 / dpi; at 300 dpi, x = 600 lies 144 points from the left.
		return recognizePageHocr(language, page, dpi, options);
	}
}
