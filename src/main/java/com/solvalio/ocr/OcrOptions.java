/*
 * Holds three page-preparation flags, all off by default; TesseractEngine's renderPage reads
 * rotate to deskew the page and flatten to flush it before rendering.
 */
package com.solvalio.ocr;

public class OcrOptions
{
	private boolean rotate = false;
	private boolean flatten = false;
	private boolean binarize = false;

	public void setRotate(boolean rotate)
	{
		this.rotate = rotate;
	}

	public boolean getRotate()
	{
		return rotate;
	}

	public void setFlatten(boolean flatten)
	{
		this.flatten = flatten;
	}

	public boolean getFlatten()
	{
		return flatten;
	}

	public boolean getBinarize() {
		return binarize;
	}
	
	public void setBinarize(boolean binarize) {
		this.binarize = binarize;
	}
}
