package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

/**
 * Rows are produced in order; every readRow advances to the next row.
 */
public interface PixelSource {
	
	/**
	 * Common interface for bitmap color sources.  The interface abstracts image
	 * data formats so samples can be resampled by a {@link Resampler} and have
	 * their colors converted.  Instances produce samples one row at a time.
	 */

	/**
	 * Width of the source in pixels.
	 */
	public abstract int getWidth();

	/**
	 * Height of the source in pixels.
	 */
	public abstract int getHeight();

	/**
	 * Size of each pixel component in bits.  For example 8 for written RGB pixel
	 * as [R, G, B] and 1 for a written at a 1 bit bitmap mask.
	 */
	public abstract int getBitsPerComponent();

	/**
	 * The number of color components in each rasterized pixel.
	 */
	public abstract int getNumComponents();

	/**
	 * Sets the bounds of the clipping rectangle.
	 */
	public abstract void setBounds(Rectangle clip) throws PDFException;

	/**
	 * Calls any clean up code or release operations.
	 */
	public abstract void close();
	
	/**
	 * Reads a sample row into a buffer.  The caller must provide a buffer large enough
	 * to accomodate the row.
	 * @param row
	 * @param offset
	 * @throws PDFException 
	 */
	public abstract void readRow (int[] row, int offset) throws PDFException;
	
	/**
	 * This method reads multiple rows of pixel data.  The caller is responsible for allocating an 
	 * array large enough to hold the requested number of rows. 
	 * @param buffer
	 * @param offset
	 * @param numRows
	 * @return number of rows read
	 * @throws PDFException 
	 */
	public abstract int readRows(int[] buffer, int offset, int numRows) throws PDFException;

}
