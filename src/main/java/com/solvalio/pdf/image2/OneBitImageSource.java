/*
 * Single-component 1-bit reader: pixels are packed eight per byte, most significant bit first, and
 * each one comes out as 0 or 1.
 */
package com.solvalio.pdf.image2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;

public class OneBitImageSource extends StreamImageSource {
	
	private byte []rowBuffer;
	/**
	 * Mask for each bit position within a byte, leftmost pixel first.
	 */
	private static final int []BIT_MASKS = {128, 64, 32, 16, 8, 4, 2, 1};

	public OneBitImageSource(InputStream input, int width, int height) throws PDFException {
		super(input, width, height);
		
		rowBuffer = new byte[(width + 7) / 8];
	}
	
	@Override
	public int getBitsPerComponent() {
		return 1;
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
		int extent = offset + bounds.width;
		// Example: bounds.x 10 starts at byte 1, bit index 2; the byte index advances each time
		// the bit index wraps to 0.
		int byteIdx = idx / 8;
		idx = bounds.x % 8;
		for (int k = offset; k < extent; ++k) {
			dest[k] = ((rowBuffer[byteIdx] & BIT_MASKS[idx]) != 0 ? 1 : 0);
			idx = (idx + 1) % 8;
			if (idx == 0)
				byteIdx++;
		}
		return rowIndex++;
	}
}
