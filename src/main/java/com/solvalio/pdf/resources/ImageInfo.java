package com.solvalio.pdf.resources;

import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;

/**
 * An image as placed on a page: the image properties, its bounds on the page (in points) and
 * the resolution that gives.
 */
public interface ImageInfo {
	public BufferedImage getImage() throws PDFException;

	public int getPixelWidth() throws PDFException;

	public int getPixelHeight() throws PDFException;

	public String getColorSpaceName() throws PDFException;

	/** The filter the image data is compressed with. */
	public String getFilterName() throws PDFException;

	public int getComponentCount() throws PDFException;

	public int getBitsPerComponent() throws PDFException;

	/**
	 * Bounds are in points (1/72 inch): a 300 pixel wide image placed 144 points wide gives an X
	 * resolution of 150.
	 */
	public float getWidth();

	public float getHeight();

	/**
	 * Position of the bounds on the page, also in points.
	 */
	public float getX();

	public float getY();

	/** The 0-based index of the page the image is placed on. */
	public int getPageIndex();

	/** Pixels per inch across. */
	public float getXResolution() throws PDFException;

	/** Pixels per inch down. */
	public float getYResolution() throws PDFException;
}
