package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

public class MultiChannelResampler extends Resampler {

	/**
	 * A simple resampler for any number of channels. The processRow() implements the
	 * supersampling algorithm for downsampling and nearest neighbour sampling for upsampling. 
	 * The decodeRow() implementation averages the buffered rows that fall under a
	 * target row when downsampling and picks the nearest buffered row when upsampling.
	 */
	protected MultiChannelResampler(PixelSource source, Rectangle targetRect, float scaleX, float scaleY) throws PDFException {
		super (source, targetRect, scaleX, scaleY);
	}

	/**
	 * Filter a row of pixels in the horizontal (x) dimension
	 */
	@Override
	protected void processRow(int[] row) {
		int bufferOffset;
		// One channel count is used for every pixel; the buffer stride has to match it.
		int channels = source.getNumComponents();

		// Each horizontally filtered row goes into ring slot nextSourceRow mod windowHeight.
		bufferOffset = nextSourceRow % windowHeight * rowStride;
		if (scaleX < 1) {
			int sum[] = new int[channels];
			int sourceOffset;
			int samples;
			int sample;
			int[] range = new int[2];
			for (int targetX = targetRect.x,t = 0;
					t < targetRect.width; t++, targetX++) {

				for (int c = 0; c < channels; c++)
					sum[c] = 0;
				computeRange(targetX, scaleX, invScaleX, sourceRect.x, sourceRect.x + sourceRect.width - 1, range);
				// An inclusive range always covers at least one column, so samples is never zero.
				samples = range[1] - range[0] + 1;
				sourceOffset = (range[0] - sourceRect.x) * channels;

				for (int x = range[0]; x <= range[1]; x++)
					for (int c = 0; c < channels; c++)
						sum[c] += row[sourceOffset++];

				for (int c = 0; c < channels; c++) {
					// Averages the channel and rounds to nearest by adding 0.5 before truncation.
					sample = (int) (0.5f + ((float) sum[c] / samples));
					sample = sample < 0 ? 0 : sample;
					// Clamp to 0..maxValue.
					window[bufferOffset++] = maxValue < sample ? maxValue : sample;
				}
			}
		} else {

			int lastValidPixel = sourceRect.x + sourceRect.width - 1;
			int srcIndex; 

			for (int targetX = targetRect.x,t = 0; t < targetRect.width; t++, targetX++) {
				// Nearest source column when upsampling; clamped so the right edge stays in
				// bounds.
				srcIndex = (int) (targetX / scaleX);
				srcIndex = srcIndex > lastValidPixel ? lastValidPixel : srcIndex;
				
				srcIndex = (srcIndex - sourceRect.x) * channels;
				
				for (int c = 0; c < channels; c++) {
					window[bufferOffset++] = row[srcIndex++];
				}
			}
		}
	}

	/**
	 * Filter a row of pixels in the vertical (y) dimension
	 */
	@Override
	protected void decodeRow (int targetRow, int[] row, int offset) {
		int sample;
		int samples;
		int sum[];
		int bufferOffset;
		final int channels = source.getNumComponents();
	
		if (scaleY < 1) {
			sum = new int[channels]; 
			int[] range = new int[2];
			computeRange(targetRow, scaleY, invScaleY, sourceRect.y, sourceRect.y + sourceRect.height - 1, range);
			// Every source row in this range must still be held in the ring buffer.
			samples = range[1] - range[0] + 1;
	
			for (int x = 0; x < targetRect.width; x++) { 
				for (int c = 0; c < channels; c++)
					sum[c] = 0;

				for (int rb = range[0]; rb <= range[1]; rb++) {
					// Buffered rows are targetRect.width pixels wide, with channels values per
					// pixel.
					bufferOffset = (rb % windowHeight * targetRect.width + x) * channels;
					for (int c = 0; c < channels; c++) {
						sum[c] += window[bufferOffset + c];
					}
				}
				for (int c = 0; c < channels; c++) {
					
					sample = (int) (0.5f + ((float) sum[c] / samples));
					sample = sample < 0 ? 0 : sample;
					row[offset++] = maxValue < sample ? maxValue : sample;
				}
			}
		} else {
			int lastValidRow = sourceRect.y + sourceRect.height - 1;
			// Nearest source row when upsampling, clamped to the last valid row.
			int sourceOffset = (int) (targetRow / scaleY);
			sourceOffset = sourceOffset > lastValidRow ? lastValidRow : sourceOffset;
			int srcValue;

			for (int x = 0; x < targetRect.width; x++) {
				bufferOffset = (sourceOffset % windowHeight * targetRect.width + x) * channels;
				for (int c = 0; c < channels; c++) {
					srcValue = window[bufferOffset + c];
					row[offset++] = maxValue < srcValue ? maxValue : srcValue < 0 ? 0 : srcValue;
				}
			}
		}
	}
}
