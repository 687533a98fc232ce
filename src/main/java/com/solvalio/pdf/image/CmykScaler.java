/*
 * Resamples four-channel interleaved samples in two separable passes. filterRow blends one source
 * row horizontally into a slot of the inherited outputRow ring buffer. emitRow blends buffered
 * rows vertically into one destination row. Both passes find a slot by taking a row index modulo
 * kernelSize, so a source row must be filtered before any target row that weights it is emitted.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

public class CmykScaler extends ScaledImageSource {
	private static final int CHANNEL_COUNT = 4;
	
	public CmykScaler(PixelSource pixelSource, Rectangle clipArea, float width, float height) throws PDFException {
		super(pixelSource, clipArea, width, height);
	}

	@Override
	protected void filterRow(int[] rowData, ResampleWeights[] sampleWeights) {
		// This is the ring-buffer slot for the current source row. With kernelSize 3, source row 7
		// writes slot 1, which starts at offset rowStride.
		int rowOffset = nextSourceRow % kernelSize * rowStride;
		int x, i, sx;
		float r, g, b, a;
		for(x = 0; x < targetBounds.width; x++) {
			r = g = b = a = 0f;
			for(i = 0; i < sampleWeights[x].indices.length; i++) {
				// Weight indices are absolute source columns. Subtracting sourceBounds.x makes
				// them relative to rowData, and multiplying by 4 steps over the interleaved
				// channels, so column 12 with sourceBounds.x 10 starts at 8.
				sx = (sampleWeights[x].indices[i] - sourceBounds.x) * CHANNEL_COUNT;
				r += rowData[sx + 0] * sampleWeights[x].weights[i];
				g += rowData[sx + 1] * sampleWeights[x].weights[i];
				b += rowData[sx + 2] * sampleWeights[x].weights[i];
				a += rowData[sx + 3] * sampleWeights[x].weights[i];
			}
			
			// Clamps to 0..maxValue and rounds by adding 0.5 before truncating, so 254.6 becomes
			// 255 and -3.2 becomes 0.
			outputRow[rowOffset++] = (int) (r > maxValue ? maxValue : (r < 0f ? 0f: r + 0.5f));
			outputRow[rowOffset++] = (int) (g > maxValue ? maxValue : (g < 0f ? 0f: g + 0.5f));
			outputRow[rowOffset++] = (int) (b > maxValue ? maxValue : (b < 0f ? 0f: b + 0.5f));
			outputRow[rowOffset++] = (int) (a > maxValue ? maxValue : (a < 0f ? 0f: a + 0.5f));
		}
	}
	
	@Override
	protected void emitRow(int y, int[] dest, int destOffset, ResampleWeights weights) {
		int ix, x, sy;
		float r, g, b, a;
		for(x = 0; x < targetBounds.width; x++) {
			r = g = b = a = 0f;
			for(ix = 0; ix < weights.indices.length; ix++) {
				sy = weights.indices[ix] % kernelSize * targetBounds.width;
				
				r += outputRow[(sy + x) * CHANNEL_COUNT] * weights.weights[ix];
				g += outputRow[((sy + x) * CHANNEL_COUNT) + 1] * weights.weights[ix];
				b += outputRow[((sy + x) * CHANNEL_COUNT) + 2] * weights.weights[ix];
				a += outputRow[((sy + x) * CHANNEL_COUNT) + 3] * weights.weights[ix];
			}
			dest[destOffset++] = (int) (maxValue < r ? maxValue : (0f > r ? 0f : r + 0.5f));
			dest[destOffset++] = (int) (maxValue < g ? maxValue : (0f > g ? 0f : g + 0.5f));
			dest[destOffset++] = (int) (maxValue < b ? maxValue : (0f > b ? 0f : b + 0.5f));
			dest[destOffset++] = (int) (maxValue < a ? maxValue : (0f > a ? 0f : a + 0.5f));
		}
	}
}
