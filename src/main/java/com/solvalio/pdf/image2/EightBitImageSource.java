/*
 * Single-component 8-bit reader: each row is width bytes, and unpackNextRow copies the window of
 * it as values 0 to 255.
 */
package com.solvalio.pdf.image2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;

public class EightBitImageSource extends StreamImageSource {
	
	private byte []rowBuffer;

	public EightBitImageSource(InputStream input, int width, int height) throws PDFException {
		super(input, width, height);
		
		// One byte per pixel, so a row is exactly width bytes.
		rowBuffer = new byte[width];
	}
	
	@Override
	public int getBitsPerComponent() {
		return 8;
	}

	@Override
	public synchronized int skipRow() throws IOException {
		if (rowIndex >= height)
			return -1;
		FileUtils.readFully(input, rowBuffer);
		return rowIndex++;
	}

	@Override
	public synchronized int unpackNextRow(int[] dest, int offset) throws IOException {
		if (rowIndex >= height)
			return -1;
		
		FileUtils.readFully(input, rowBuffer);
		int idx = bounds.x;
		for (int x = 0; x < bounds.width; ++x)
			dest[offset++] = rowBuffer[idx++] & 0xFF;
		
		return rowIndex++;
	}
}
