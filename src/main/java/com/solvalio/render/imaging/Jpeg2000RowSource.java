/*
 * Streams rows of a JPEG 2000 image from a decoder, one row per call, limited to a rectangle set
 * by setBounds (the whole image by default). nextRow advances through absolute row indices.
 * Failures of any kind are logged and rethrown as PDFException.
 */
package com.solvalio.render.imaging;

import com.solvalio.jpeg2000.Jpeg2000Decoder;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.PixelSource;
import com.solvalio.util.LicenseValidator;

import java.awt.Rectangle;

public class Jpeg2000RowSource implements PixelSource {
	private Rectangle bounds;
	private Jpeg2000Decoder decoder;
	private int nextRow;
	
	public Jpeg2000RowSource(Jpeg2000Decoder decoder) {
		this.decoder = decoder;
		this.bounds = new Rectangle(this.decoder.getWidth(), this.decoder.getHeight());
	}

	public int getSourceBitDepth() {
		return decoder.getSourceBitDepth();
	}
	
	@Override
	public int getNumComponents() {
		return decoder.getNumComponents();
	}

	@Override
	public void readRow(int[] outComps, int offset) throws PDFException {
		try {
			// The column range is inclusive: bounds x=10 and width=5 decode columns 10 through 14.
			decoder.readRow(nextRow, outComps, offset, bounds.x, bounds.x + bounds.width - 1);
			nextRow++;
		} catch (Throwable e) {
			LicenseValidator.logThrowable(e);
			throw new PDFException("Error reading JPEG 2000 image", e);
		}
	}

	@Override
	public int readRows(int[] outComps, int offset, int numRows)
			throws PDFException {
		int rowCounter = 0;
		// Rows are laid out back to back in outComps, each taking width × components ints.
		int numColors = getWidth() * getNumComponents();
		// nextRow is an absolute row index starting at bounds.y
		int numY = bounds.y + getHeight();
		
		// Reading stops at the bottom of the bounds, so the return value is 0 once all rows have
		// been read.
		while (rowCounter < numRows && nextRow < numY) {
			readRow(outComps, offset + rowCounter * numColors);
			rowCounter++;
		}
		
		return rowCounter;
	}

	@Override
	public void setBounds(Rectangle bounds) throws PDFException {
		this.bounds = bounds;
		// Resets the row cursor, so calling this again restarts reading at the new top row.
		nextRow  = this.bounds.y;
	}

	@Override
	public void close() {
	}

	@Override
	public int getBitsPerComponent() {
		return decoder.getBitsPerComponent();
	}

	@Override
	public int getHeight() {
		return bounds.height;
	}

	@Override
	public int getWidth() {
		return bounds.width;
	}
}
