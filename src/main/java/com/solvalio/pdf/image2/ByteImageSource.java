/*
 * Fast path for 8-bit samples: each byte of the row becomes one int, and bounds.width pixels with
 * all their components are copied starting at pixel bounds.x.
 */
package com.solvalio.pdf.image2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;

public class ByteImageSource extends BitPackedImageSource {
	public ByteImageSource(InputStream input, int width, int height, int components) {
		super(input, width, height, 8, components);
	}

	@Override
	synchronized public int unpackNextRow(int[] dest, int offset) throws IOException, PDFException {
		if (rowsRead >= height)
			return -1;
		
		FileUtils.readFully(input, rowBuffer);
		
		// Example: bounds.x 5 with 3 components starts at byte 15.
		int startIdx = bounds.x * components;
		int endX = bounds.width;
		int x = 0;
		int idx = offset;
		int idx2 = startIdx;
		while (x < endX) {
			int thiscomp = components;
			while (thiscomp-- > 0)
				dest[idx++] = rowBuffer[idx2++] & 0xFF;
			x++;
		}
		
		return rowsRead++;
	}
}
