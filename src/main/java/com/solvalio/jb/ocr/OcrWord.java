package com.solvalio.jb.ocr;

import com.solvalio.pdf.font3.PdfFontResource;

import java.awt.geom.Rectangle2D;

/**
 * a word from hOCR data ready to be rendered to the pdf page
 * 
 */
public class OcrWord {
	/**
	 * The constructor sets every field, so the declared defaults never survive construction.
	 */
	public String text;
	public float offsetX = 0, scaleX = 1, scaleY = 1;
	public int angle = 0;
	public Rectangle2D bounds;
	public PdfFontResource font = null;
	
	
	/**
	 * A word from hOCR data ready to be rendered to the pdf page
	 */
	public OcrWord(String text, Rectangle2D bounds, int angle, float offsetX, float scaleX, float scaleY, PdfFontResource font) {
		this.text = text;
		this.bounds = bounds;
		this.angle = angle;
		this.offsetX = offsetX;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.font = font;
	}
}
