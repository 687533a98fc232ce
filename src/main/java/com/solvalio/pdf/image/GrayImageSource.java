/*
 * Supplies one 8-bit gray sample per pixel from a StreamImageSource, cropped to a rectangle and
 * remapped through a lookup table. setBounds skips the rows above the crop by reading them from
 * the reader's current position, so it belongs before any row is read. readRow and readRows then
 * copy bounds.width samples starting at column bounds.x, and each sample is replaced by
 * decodeMap[sample].
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image2.StreamImageSource;

import java.awt.Rectangle;
import java.io.IOException;

public class GrayImageSource implements PixelSource {
	private StreamImageSource reader;
	private int[] rowBuffer;
	private int[] decodeMap;
	private Rectangle bounds;
	
	/**
	 * Lookup table that maps every 8-bit value to itself, for callers that need no remapping.
	 */
	public static final int[] identityMap = new int[256];
	static {
		for(int i = 0; i < identityMap.length; i++) {
			identityMap[i] = i;
		}
	}
	
	/**
	 * Bounds start as the whole image, and rowBuffer holds one full-width row. The mapping needs
	 * an entry for every raw sample value the reader can return.
	 */
	public GrayImageSource(StreamImageSource reader, int[] mapping) {
		this.reader = reader;
		rowBuffer = new int[reader.getWidth()];
		decodeMap = mapping;
		bounds = new Rectangle(reader.getWidth(), reader.getHeight());
	}

	@Override
	public void setBounds(Rectangle bounds) throws PDFException {
		try {
			for(int i = 0; i < bounds.y; i++) {
				reader.unpackNextRow(rowBuffer, 0);
			}
			this.bounds = bounds;
		} catch (IOException e) {
			throw new PDFException("Error reading gray image.", e); //$NON-NLS-1$
		}
	}


	@Override
	public void close() {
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
	public int getBitsPerComponent() {
		return 8;
	}

	@Override
	public int getNumComponents() {
		return 1;
	}

	@Override
	public int readRows(int[] dest, int offset, int rows) throws PDFException {
		// Rows are read at full width and then cropped horizontally by bounds.x, as in readRow.
		int fullWidth = reader.getWidth();
		// A new full-width buffer is allocated on each call, sized for the requested number of
		// rows.
		int[] raw = new int[fullWidth * rows];
		int rowsRead = reader.readRows(raw, 0, rows);
		for(int r = 0; r < rowsRead; r++) {
			int rowOffset = r * bounds.width;
			int rawOffset = r * fullWidth + bounds.x;
			for(int x = 0; x < bounds.width; x++) {
				dest[offset + rowOffset + x] = decodeMap[raw[rawOffset + x]];
			}
		}
		return rowsRead;
	}

	@Override
	public void readRow(int[] dest, int offset) throws PDFException {
		try {
			reader.unpackNextRow(rowBuffer, 0);
			for(int x = 0; x < bounds.width; x++) {
				dest[offset + x] = decodeMap[rowBuffer[bounds.x + x]];
			}
		} catch (IOException e) {
			throw new PDFException("Error reading gray image.", e); //$NON-NLS-1$
		}
	}

}
