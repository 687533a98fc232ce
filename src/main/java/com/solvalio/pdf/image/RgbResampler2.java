/*
 * Scales three-channel images in two passes. filterRow resamples one source row horizontally into
 * a slot of the inherited work buffer, and emitRow combines buffered rows vertically into one
 * target row. A row's slot is its row index modulo kernelSize, so its horizontal result stays
 * until kernelSize later rows have been filtered.
 */
package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

public class RgbResampler2 extends ScaledImageSource {

	private static final int RGB_CHANNELS = 3;
	
	public RgbResampler2(PixelSource sourceImage, Rectangle targetBounds,
			float hFactor, float vFactor) throws PDFException {
		super(sourceImage, targetBounds, hFactor, vFactor);

	}

	@Override
	protected void filterRow(int[] sourceRow, ResampleWeights[] hValues) { 


		// offset for this row's pixels in work buffer
		int o = (nextSourceRow % kernelSize) * rowStride;

		for (int x = 0; x < targetBounds.width; x++) {

			float aggVal0 = 0;
			float aggVal1 = 0;
			float aggVal2 = 0;

			for (int i = 0; i < hValues[x].indices.length; i++) {
				
				// Turns the source pixel index into an offset within this row, which begins at
				// sourceBounds.x, at three samples per pixel.
				int si = (hValues[x].indices[i] - sourceBounds.x) * RGB_CHANNELS;
				
				aggVal0 += sourceRow[si + 0] * hValues[x].weights[i];
				aggVal1 += sourceRow[si + 1] * hValues[x].weights[i];
				aggVal2 += sourceRow[si + 2] * hValues[x].weights[i];

			}


			// Rounds to nearest and clamps to 0..maxValue, so 254.6 becomes 255 and -3 becomes 0.
			outputRow[o++] = (int) (aggVal0 > maxValue ? maxValue : aggVal0 < 0 ? 0 : aggVal0 + 0.5f);
			outputRow[o++] = (int) (aggVal1 > maxValue ? maxValue : aggVal1 < 0 ? 0 : aggVal1 + 0.5f);
			outputRow[o++] = (int) (aggVal2 > maxValue ? maxValue : aggVal2 < 0 ? 0 : aggVal2 + 0.5f);				
		}
	} 

	@Override
	protected void emitRow(int targetRow, int[] targetRaster, int targetRasterOffset, ResampleWeights vValues) {

		for (int x = 0; x < targetBounds.width; x++) {

			float aggVal0 = 0;
			float aggVal1 = 0;
			float aggVal2 = 0;

			for (int i = 0; i < vValues.indices.length; i++) {
				
				// Finds the buffered horizontal result for source row indices[i] by its slot, at
				// three values per target pixel.
				int si = ((vValues.indices[i] % kernelSize) * targetBounds.width + x) * 3;
				
				aggVal0 += outputRow[si + 0] * vValues.weights[i];
				aggVal1 += outputRow[si + 1] * vValues.weights[i];
				aggVal2 += outputRow[si + 2] * vValues.weights[i];

			}
			
			targetRaster[targetRasterOffset++] = (int) (aggVal0 > maxValue ? maxValue : aggVal0 < 0 ? 0 : aggVal0 + 0.5f);
			targetRaster[targetRasterOffset++] = (int) (aggVal1 > maxValue ? maxValue : aggVal1 < 0 ? 0 : aggVal1 + 0.5f);
			targetRaster[targetRasterOffset++] = (int) (aggVal2 > maxValue ? maxValue : aggVal2 < 0 ? 0 : aggVal2 + 0.5f);			
		}
	}
}
