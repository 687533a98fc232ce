package com.solvalio.ocr;

/**
 * The options of an OCR run as the viewer's OCR task uses them: the recognition options, plus
 * whether pages that already hold invisible (OCR) text are processed again. The language data
 * folder is the one the Tesseract loader uses.
 */
public class OcrSettings extends OcrOptions {
	/**
	 * False by default, so pages that already hold invisible text are left alone unless this is
	 * switched on.
	 */
	private boolean processInvisibleText = false;
	private int textOptions = 0;

	/**
	 * @return the folder holding the Tesseract language data (*.traineddata), or null before the
	 *         engine was loaded
	 */
	public static String getLanguageDataPath() {
		// Static and read from the loader, so it is shared by all runs rather than set per run.
		return TesseractLoader.getDataPath();
	}

	/**
	 * @return true to recognize pages that already contain invisible text
	 */
	public boolean isProcessInvisibleText() {
		return processInvisibleText;
	}

	public void setProcessInvisibleText(boolean processInvisibleText) {
		this.processInvisibleText = processInvisibleText;
	}

	/**
	 * @return the flags (OcrRenderState.FLAG_...) used when the recognized text is placed on the
	 *         page; 0 places plain invisible text
	 */
	public int getTextOptions() {
		return textOptions;
	}

	public void setTextOptions(int textOptions) {
		this.textOptions = textOptions;
	}
}
