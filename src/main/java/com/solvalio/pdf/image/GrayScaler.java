/*
 * Single-channel version of the two-pass resampler. filterRow blends a source row horizontally
 * into ring-buffer slot nextSourceRow % kernelSize, and emitRow blends the buffered rows
 * vertically into one destination row.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

public class GrayScaler extends ScaledImageSource {
	private static final int CHANNEL_COUNT = 1;
	
	public GrayScaler(PixelSource pixelSource, Rectangle clipArea, float width, float height) throws PDFException {
		super(pixelSource, clipArea, width, height);
	}

	@Override
	protected void filterRow(int[] rowData, ResampleWeights[] sampleWeights) {
		int rowOffset = nextSourceRow % kernelSize * rowStride;
		int x, i, sx;
		float value;
		for(x = 0; x < targetBounds.width; x++) {
			value = 0f;
			for(i = 0; i < sampleWeights[x].indices.length; i++) {
				sx = (sampleWeights[x].indices[i] - sourceBounds.x) * CHANNEL_COUNT;
				
				// Gray
				value += rowData[sx + 0] * sampleWeights[x].weights[i];
			}
			
			// Gray
			outputRow[rowOffset++] = (int) (value > maxValue ? maxValue : (value < 0f ? 0f: value + 0.5f));
		}
	}
	
	@Override
	protected void emitRow(int y, int[] dest, int destOffset, ResampleWeights weights) {
		int ix, x, sy;
		float value;
		for(x = 0; x < targetBounds.width; x++) {
			value = 0f;
			for(ix = 0; ix < weights.indices.length; ix++) {
				sy = weights.indices[ix] % kernelSize * targetBounds.width;
				
				value += outputRow[(sy + x) * CHANNEL_COUNT] * weights.weights[ix];				
			}
			// This clamp adds no 0.5 before truncating, so a sum of 12.9 gives 12. The result
			// still stays within 0..maxValue.
			dest[destOffset++] = (int) (maxValue < value ? maxValue : (0f > value ? 0f : value));
		}
	}

}
