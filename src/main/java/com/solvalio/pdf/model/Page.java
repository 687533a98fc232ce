package com.solvalio.pdf.model;

import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;

/**
 * Size and position are whole numbers, and every accessor here may throw PDFException.
 */
public interface Page {
	BufferedImage getThumbnail() throws PDFException;

	int getWidth() throws PDFException;

	int getHeight() throws PDFException;

	/**
	 * Return the label for this page.
	 * 
	 * @return a label for this page.
	 */
	public String getLabel() throws PDFException;
	public String getDescription() throws PDFException;
	public int getLeft() throws PDFException;
	public int getTop() throws PDFException;
}
