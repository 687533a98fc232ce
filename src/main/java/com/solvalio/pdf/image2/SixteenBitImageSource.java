/*
 * Single-component 16-bit reader: each pixel is two bytes with the high byte first, unpacked to
 * values 0 to 65535.
 */
package com.solvalio.pdf.image2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;

public class SixteenBitImageSource extends StreamImageSource {

	private byte[] rowBytes;

	public SixteenBitImageSource(InputStream input, int width, int height) throws PDFException {
		super(input, width, height);
		// Two bytes per pixel, so a row is width * 2 bytes.
		rowBytes = new byte[width * 2];
	}

	@Override
	public int getBitsPerComponent() {
		return 16;
	}

	@Override
	public synchronized int skipRow() throws IOException {
		if (rowIndex >= height)
			return -1;
		FileUtils.readFully(input, rowBytes);
		return rowIndex++;
	}

	@Override
	public synchronized int unpackNextRow(int[] dest, int offset) throws IOException {
		if (rowIndex >= height)
			return -1;
		
		FileUtils.readFully(input, rowBytes);
		
		// Example: bytes 0x12 0x34 give 0x1234, and bounds.x 3 starts at byte 6.
		int idx = bounds.x * 2;
		for (int x = 0; x < bounds.width; ++x) {
			dest[offset++] = ((rowBytes[idx] & 0xFF) << 8 ) + (rowBytes[idx + 1] & 0xFF);
			idx += 2;
		}
		
		return rowIndex++;
	}
}
