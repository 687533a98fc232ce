package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

public class RgbResampler extends Resampler {

	/**
	 * A simple resampler for RGB samples. The processRow() implements the
	 * supersampling algorithm for downsampling and nearest neighbour sampling for upsampling. 
	 * The decodeRow() implementation averages the buffered rows that fall under a
	 * target row when downsampling and picks the nearest buffered row when upsampling.
	 */
	private static final int CHANNELS = 3;

	protected RgbResampler(PixelSource source, Rectangle targetRect, float scaleX, float scaleY) throws PDFException {
		super (source, targetRect, scaleX, scaleY);
	}

	/**
	 * Filter a row of pixels in the horizontal (x) dimension
	 */
	@Override
	protected void processRow(int[] row) {
		int bufferOffset;

		if (scaleX < 1) {
			// Each source row lands in the ring buffer slot nextSourceRow mod windowHeight, so
			// only the last windowHeight rows stay available for vertical filtering.
			bufferOffset = nextSourceRow % windowHeight * rowStride; 
			int sourceOffset;
			int samples;
			int sum0, sum1, sum2;
			int[] range = new int[2];
			float sample0, sample1, sample2;
			
			for (int i = targetRect.x, t = 0;
					t < targetRect.width; 
					t++, i++) {

				sum0 = sum1 = sum2 = 0;
				// computeRange fills range with the first and last source columns that fall under
				// target column i, clamped to the source bounds.
				computeRange(i, scaleX, invScaleX, sourceRect.x, sourceRect.x + sourceRect.width - 1, range);
				// Inclusive range, so a single covered column gives samples = 1, which keeps the
				// division below from ever being by zero.
				samples = range[1] - range[0] + 1;
				sourceOffset = (range[0] - sourceRect.x) * CHANNELS;

				for (int x = range[0]; x <= range[1]; x++) {
					sum0 += row[sourceOffset++];
					sum1 += row[sourceOffset++];
					sum2 += row[sourceOffset++];
				}

				sample0 = (float) sum0 / samples;
				sample1 = (float) sum1 / samples;
				sample2 = (float) sum2 / samples;

				// Adding 0.5 before the int cast rounds to nearest; for example an average of
				// 127.6 becomes 128.
				sample0 += 0.5f;
				sample1 += 0.5f;
				sample2 += 0.5f;
				
				// Clamp to 0..maxValue so rounding can never step outside the component range.
				window[bufferOffset++] = (int) (sample0 > maxValue ? maxValue : sample0 < 0 ? 0 : sample0);
				window[bufferOffset++] = (int) (sample1 > maxValue ? maxValue : sample1 < 0 ? 0 : sample1);
				window[bufferOffset++] = (int) (sample2 > maxValue ? maxValue : sample2 < 0 ? 0 : sample2);
			}
		} else {
			bufferOffset = nextSourceRow % windowHeight * rowStride;
			int srcIndex;
			int lastValidPixel = sourceRect.x + sourceRect.width - 1;

				for (int i = targetRect.x, t = 0; t < targetRect.width; t++, i++) {
					// Upsampling uses the nearest neighbour; for example scaleX = 2 maps target
					// columns 6 and 7 to source column 3.
					srcIndex = (int) (i / scaleX);
	
					// Clamp so rounding at the right edge never reads past the last source pixel.
					srcIndex = srcIndex > lastValidPixel ? lastValidPixel : srcIndex;
	
					srcIndex = (srcIndex - sourceRect.x) * CHANNELS;
					window[bufferOffset++] = row[srcIndex++];
					window[bufferOffset++] = row[srcIndex++];
					window[bufferOffset++] = row[srcIndex++];
				}
		}

	}
	
	/**
	 * Filter a row of pixels in the vertical (y) dimension
	 */
	@Override
	protected void decodeRow (int targetRow, int[] row, int offset) {
		float sample0, sample1, sample2;
		int samples;
		int sum0, sum1, sum2;
		int bufferOffset;

		if (scaleY < 1) {
			int[] range = new int[2];
			// When downsampling, the target row averages every buffered source row that falls
			// under it; those rows must still be in the ring buffer.
			computeRange(targetRow, scaleY, invScaleY, sourceRect.y, sourceRect.y + sourceRect.height - 1, range);
			samples = range[1] - range[0] + 1;
	
			for (int x = 0; x < targetRect.width; x++) {
				sum0 = sum1 = sum2 = 0;
	
				for (int rb = range[0]; rb <= range[1]; rb++) {
					// Buffered rows are laid out targetRect.width pixels wide, CHANNELS values
					// per pixel.
					bufferOffset = (rb % windowHeight * targetRect.width + x) * CHANNELS;
					sum0 += window[bufferOffset + 0];
					sum1 += window[bufferOffset + 1];
					sum2 += window[bufferOffset + 2];
				}
	
				sample0 = (float) sum0 / samples;
				sample1 = (float) sum1 / samples;
				sample2 = (float) sum2 / samples;
	
				sample0 += 0.5f;
				sample1 += 0.5f;
				sample2 += 0.5f;

				row[offset++] = (int) (maxValue < sample0 ? maxValue : sample0 < 0 ? 0 : sample0);
				row[offset++] = (int) (maxValue < sample1 ? maxValue : sample1 < 0 ? 0 : sample1);
				row[offset++] = (int) (maxValue < sample2 ? maxValue : sample2 < 0 ? 0 : sample2);
			}
		} else {
			int lastValidRow = sourceRect.y + sourceRect.height - 1;
			// Nearest source row when upsampling, clamped to the last valid row.
			int sourceOffset = (int) (targetRow / scaleY);
			sourceOffset = sourceOffset > lastValidRow ? lastValidRow : sourceOffset;
			int srcValue;

			for (int x = 0; x < targetRect.width; x++) {
				bufferOffset = (sourceOffset % windowHeight * targetRect.width + x) * CHANNELS;
				srcValue = window[bufferOffset + 0];
				row[offset++] = maxValue < srcValue ? maxValue : srcValue < 0 ? 0 : srcValue;
				srcValue = window[bufferOffset + 1];
				row[offset++] = maxValue < srcValue ? maxValue : srcValue < 0 ? 0 : srcValue;
				srcValue = window[bufferOffset + 2];
				row[offset++] = maxValue < srcValue ? maxValue : srcValue < 0 ? 0 : srcValue;
			}
		}

	}
}
