package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

public class KernelResampler  extends ScaledImageSource {

	/**
	 * Resamples an image using weighted kernel filters
	 */
	public KernelResampler(PixelSource source, Rectangle targetBounds, float scaleX, float scaleY) throws PDFException {
		super(source, targetBounds, scaleX, scaleY);
	}

	@Override
	protected void filterRow(int[] row,
			ResampleWeights[] weights) {

		// compute total number of channels in this type of source (ex: 1 for GRAY, 3 for RGB, N for DeviceN, etc)
		int channels = source.getNumComponents();

		// storage for the sums
		float[] channelSamples = new float[channels];

		// calculate the pixel position in the row buffer to save the graded pixel into
		int targetOffset = nextSourceRow % kernelSize * rowStride;

		// iterate thru each pixel in the target row
		for (int t = 0; t < targetBounds.width; t++) {


			// Clear the sums
			for (int c = 0; c < channels; c++) {
				channelSamples[c] = 0;
			}

			// take each sample and scale it by the computed weights
			for (int i = 0; i < weights[t].indices.length; i++) {
				// weights[t].indices holds absolute source columns; subtracting sourceBounds.x
				// gives the offset within the clipped row.
				int sourceOffset = (weights[t].indices[i] - sourceBounds.x) * channels;

				for (int c = 0; c < channels; c++) {
					// multiply the sample by the weight and add to the sums
					channelSamples[c] += row[sourceOffset + c] * weights[t].weights[i];
				}
			}

			// add 1/2 to each sum and store the result ready to be filtered vertically
			for (int c = 0; c < channels; c++) {
				// Adding 0.5 before truncation rounds to nearest; the value is then clamped to
				// 0..maxValue.
				float v = channelSamples[c] + 0.5f;

				outputRow[targetOffset++] = (int) (v > maxValue ? maxValue : v < 0 ? 0 : v);
			}
		}	
	}

	@Override
	protected void emitRow(int targetRow, int[] targetBuffer, int targetOffset, ResampleWeights weights) {
		int bufferOffset;

		// compute total number of channels in this type of source (ex: 1 for GRAY, 3 for RGB, N for DeviceN, etc)
		int channels = source.getNumComponents();

		// storage for the sums
		float[] channelSamples = new float[channels];

		// iterate thru each pixel in the target row
		for (int i = 0; i < targetBounds.width; i++) {


			// Clear the sums
			for (int c = 0; c < channels; c++) {
				channelSamples[c] = 0;
			}

			// take each sample and scale it by the computed weights
			for (int row = 0; row < weights.indices.length; row++) {
				// Source rows map to ring slots by index mod kernelSize; every row the weights
				// name must still be held.
				int sourceOffset = weights.indices[row] % kernelSize * targetBounds.width;
				bufferOffset = (sourceOffset + i) * channels;

				for (int c = 0; c < channels; c++) {
					// multiply the sample by the weight and add to the sums
					channelSamples[c] += outputRow[bufferOffset + c] * weights.weights[row];
				}
			}

			// store the computed pixel value 
			for (int c = 0; c < channels; c++) {
				float finalValue = channelSamples[c] + 0.5f;

				targetBuffer[targetOffset++] = (int) (maxValue < finalValue ? maxValue : 0 > finalValue ? 0: finalValue);
			}
		}
	}
}
