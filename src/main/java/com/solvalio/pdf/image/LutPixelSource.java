/*
 * Expands a one-component index source into 8-bit RGB by looking each index up in three byte
 * tables. readRow pulls one row of indices into a reusable buffer, counts it, and writes three
 * values per pixel. readRows uses that count to stop at the source height. setBounds resizes the
 * index buffer and restarts the count.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

public class LutPixelSource implements PixelSource {

	/**
	 * A {@link PixelSource} that maps each index read from its source through
	 * red, green and blue lookup tables.
	 */
	
	private byte[] redLut;
	private byte[] greenLut;
	private byte[] blueLut;

	private PixelSource source;
	private int[] rowIndices;
	private int rowsRead;

	public LutPixelSource(PixelSource source, byte[] redLut, byte[] greenLut, byte[] blueLut) {
		this.source = source;
		this.redLut = redLut;
		this.greenLut = greenLut;
		this.blueLut = blueLut;
		rowIndices = new int[source.getWidth()];  
	}
	
	@Override
	public void readRow(int[] buffer, int offset) throws PDFException {
		source.readRow(rowIndices, 0);
		rowsRead++;
		
		for (int x = 0; x < rowIndices.length; x++) {
			// Each table byte is masked with 0xFF so 0x80 to 0xFF read as 128 to 255. An index
			// past a table's length throws ArrayIndexOutOfBoundsException.
			buffer[offset++] = redLut[rowIndices[x]] & 0xFF; 
			buffer[offset++] = greenLut[rowIndices[x]] & 0xFF; 
			buffer[offset++] = blueLut[rowIndices[x]] & 0xFF; 
		}
	}

	@Override
	public int readRows(int[] buffer, int offset, int rows) throws PDFException {
		// Clamps the request to the rows left and never below 0; for example, height 10 with 8
		// rows read allows at most 2.
		rows = Math.max(0, Math.min(rows, getHeight() - rowsRead));
    	for (int y = rows; y > 0; y--) {
    		readRow(buffer, offset);
    		offset += getWidth() * 3;
    	}
    	
        return rows;
	}

	@Override
	public int getNumComponents() {
		return 3;
	}

	@Override
	public void close() {
		source.close();
	}

	@Override
	public int getBitsPerComponent() {
		return 8;
	}

	@Override
	public int getHeight() {
		return source.getHeight();
	}

	@Override
	public int getWidth() {
		return source.getWidth();
	}

	@Override
	public void setBounds(Rectangle bounds) throws PDFException {
		source.setBounds(bounds);
		rowIndices = new int[source.getWidth()];
		rowsRead = 0;
	}

}
