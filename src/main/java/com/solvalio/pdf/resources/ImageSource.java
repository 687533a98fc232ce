package com.solvalio.pdf.resources;

import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;

/** An image XObject of a document, with the properties of its image dictionary. */
public interface ImageSource extends PdfResource {
	/**
	 * Sizes here are those of the image data, whatever size it is placed at on a page.
	 */
	public BufferedImage getImage() throws PDFException;

	/** Width in pixels. */
	public int getWidth() throws PDFException;

	/** Height in pixels. */
	public int getHeight() throws PDFException;

	public String getColorSpaceName() throws PDFException;

	public String getFilterName() throws PDFException;

	public int getBitsPerComponent() throws PDFException;

	public int getComponentCount() throws PDFException;
}
