/*
 * Single-component 4-bit reader: two pixels per byte with the high nibble first, so the window may
 * start or end in the middle of a byte.
 */
package com.solvalio.pdf.image2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;

public class FourBitImageSource extends StreamImageSource {
	
	byte []rowBuffer;

	public FourBitImageSource(InputStream input, int width, int height) throws PDFException {
		super(input, width, height);
		
		// Rows round up to whole bytes: width 5 needs 3 bytes.
		rowBuffer = new byte[(width + 1) / 2];
	}

	@Override
	public int getBitsPerComponent() {
		return 4;
	}

	@Override
	protected int skipRow() throws IOException {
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
		
		int startX = bounds.x;
		int startPixel = startX / 2;
		int endX = bounds.x + bounds.width;
		int pos = startPixel;
		int x = startX;
		
		// An odd start pixel sits in the low nibble of its byte, which is taken alone before the
		// paired loop.
		if (startX % 2 != 0) {
			dest[offset++] = (rowBuffer[pos++]) & 0x0F;
			x++;
		}
		
		while (x + 1 < endX) {
			dest[offset++] = (rowBuffer[pos] & 0xF0) >> 4;
			dest[offset++] = (rowBuffer[pos] & 0x0F);
			pos++;
			x += 2;
		}
		
		// An odd end leaves one pixel in the high nibble of the last byte.
		if (x < endX)
			dest[offset] = (rowBuffer[pos] & 0xF0) >> 4;
		
		return rowIndex++;
	}
}
