/*
 * Single-component 2-bit reader: four pixels per byte with the highest bit pair first, so the
 * window may start or end inside a byte.
 */
package com.solvalio.pdf.image2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;

public class TwoBitImageSource extends StreamImageSource {
	byte []rowBuffer;

	public TwoBitImageSource(InputStream input, int width, int height) throws PDFException {
		super(input, width, height);
		
		// Four pixels per byte, rounded up: width 5 needs 2 bytes.
		rowBuffer = new byte[(width + 3) / 4];
	}

	@Override
	public int getBitsPerComponent() {
		return 2;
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
		
		int startX = bounds.x;
		int endX = bounds.x + bounds.width;
		int startByte = startX / 4;
		int x = startX;
		int y;
		
		// An unaligned start reads the rest of the first byte, stopping at endX. Example: startX 1
		// takes the three low bit pairs of byte 0.
		if (startX % 4 != 0) {
			y = 4 - startX % 4;
			x += y;
			// stop keeps the first-byte loop from writing past endX when the window ends inside
			// that byte; startX 1 with endX 3 writes 2 pixels.
			int stop = Math.max(0, x - endX);
			while (y > stop) {
				dest[offset] = (rowBuffer[startByte] >> ((y - 1) * 2)) & 0x03;
				offset++;
				y--;
			}
			
			startByte++;
		}
		
		// Whole bytes are unpacked four pixels at a time while at least four pixels of the window
		// remain.
		while (x + 3 < endX) {
			dest[offset++] = (rowBuffer[startByte] & 0xC0) >> 6;
			dest[offset++] = (rowBuffer[startByte] & 0x30) >> 4;
			dest[offset++] = (rowBuffer[startByte] & 0x0C) >> 2;
			dest[offset++] = (rowBuffer[startByte] & 0x03);
			x += 4;
			startByte++;
		}
		
		// The last partial byte holds endX % 4 pixels, read from the top bit pair down.
		int endSamples = endX % 4;
		int mask = 192;
		int shift = 6;
		if (endSamples != 0 && x < endX) {
			for (int i = 0; i < endSamples; ++i) {
				dest[offset + i] = (rowBuffer[startByte] & mask) >> shift;
				mask >>= 2;
				shift -= 2;
			}
		}
		
		return rowIndex++;
	}
}
