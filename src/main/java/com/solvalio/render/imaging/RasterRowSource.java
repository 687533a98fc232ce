/*
 * Reads rows of band samples from a java.awt Raster inside a clipping rectangle, advancing a row
 * cursor on each call. setBounds both sets the clip and rewinds the cursor to its top row.
 * readRows is synchronized, so concurrent readers advance the cursor one block at a time.
 */
package com.solvalio.render.imaging;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.PixelSource;

import java.awt.Rectangle;
import java.awt.image.Raster;

public class RasterRowSource implements PixelSource {
	private Raster raster;
	private int currentRow = 0;
	private Rectangle bounds;
	private int[] rowBuffer;

	public RasterRowSource(Raster raster) {
		this.raster = raster;
		bounds = new Rectangle(raster.getWidth(), raster.getHeight());
		rowBuffer = new int[bounds.width * raster.getNumBands()];
	}

	@Override
	public void close() {}

	@Override
	public void setBounds(final Rectangle bounds) throws PDFException {
		currentRow = bounds.y;
		// The rectangle is copied, so later changes to the caller's rectangle do not move the
		// clip.
		this.bounds = new Rectangle(bounds);
		rowBuffer   = new int[this.bounds.width * raster.getNumBands()];
	}

	@Override
	public int getBitsPerComponent() {
		return raster.getSampleModel().getSampleSize(0);
	}
	
	@Override
	public int getHeight() {
		return bounds.height;
	}

	@Override
	public int getWidth() {
		return bounds.width;
	}

	@Override
	public int getNumComponents() {
		return raster.getNumBands();
	}

	@Override
	public synchronized int readRows(int[] outComps, int offset, int numRows) throws PDFException {
		int boundsBottom = bounds.y + bounds.height;
		// Past the bottom this returns -1 rather than 0.
		if (currentRow >= boundsBottom)
			return -1;
		
		// Clamped to the rows left: with bounds y=0 and height=100, cursor at 95 and 10 requested,
		// 5 rows are read.
		int numRead = Math.min(numRows, boundsBottom - currentRow);

		// Raster.getPixels fills its array from index 0, so with a nonzero offset each row goes
		// through rowBuffer and is then copied into place; at offset 0 the whole block is read
		// straight into outComps.
		if (offset != 0) {
			for (int r = 0; r < numRead; r++) {
				raster.getPixels(bounds.x,
						currentRow + r, bounds.width, 1, rowBuffer);
				System.arraycopy(rowBuffer, 0, outComps, offset, bounds.width * raster.getNumBands());
				offset += bounds.width * raster.getNumBands();
			}
		} else {
			raster.getPixels(bounds.x, currentRow, bounds.width, numRead, outComps);
		}

		currentRow += numRead;

		return numRead;
	}

	@Override
	public void readRow(int[] outComps, int offset) throws PDFException {
		readRows(outComps, offset, 1);
	}
}
