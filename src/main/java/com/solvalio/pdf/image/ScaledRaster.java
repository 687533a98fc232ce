package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;

/**
 * A resampler for sources with only one sample per pixel.
 */

public class ScaledRaster extends Resampler
{
	/**
	 * The number of samples at each pixel for this sort of resampler.
	 */
	private static final int CHANNEL_COUNT = 1;

	/**
	 * Creates a new ScaledRaster, using the give source and scaling parameters.
	 * @param source
	 * @param bounds
	 * @param scaleX
	 * @param scaleY
	 * @throws PDFException 
	 */
	protected ScaledRaster (PixelSource source, Rectangle bounds, float scaleX, float scaleY) throws PDFException {
		super (source, bounds, scaleX, scaleY);
	}


	/**
	 * Resamples and scales one row of the source image.
	 * @param sourceRow
	 */
	@Override
	protected void scaleHorizontal (int[] sourceRow) {
		int sourcePos1, outPos;

		// Pick the right values from the source, to fill the right element of the output buffer
		outPos = (nextSourceRow % kernelSize) * rowStride;

		// If we are scaling down ...
		if (scaleX < 1) {
			int prevWeightIndex;

			for (prevWeightIndex = 0, sourcePos1 = targetBounds.x; 
				sourcePos1 < targetBounds.x + targetBounds.width; 
				prevWeightIndex++, sourcePos1++) {
				int temp = 0;

				// Now go calculate the columns of the source that need to be read to 
				// fill in a column of the target.
				int [] rngBnds = new int [2];
				// Under shrinking each target column is the rounded mean of the source columns
				// that map onto it.
				calcSourceRange (sourcePos1, scaleX, horizontalFilter, sourceBounds.x, sourceBounds.x + sourceBounds.width - 1, rngBnds);

				// Loop over the columns in the source image that will be included in the column
				// of target we are summing for.
				int colourCount = rngBnds [1] - rngBnds [0] + 1;
				// Source rows start at sourceBounds.x, so absolute columns are shifted to row
				// indices.
				int sourceDex = (rngBnds [0] - sourceBounds.x) * CHANNEL_COUNT;
				for (int srcPos = rngBnds [0]; srcPos <= rngBnds [1]; srcPos++) {
					temp += sourceRow [sourceDex++];
				}

				temp = (int)(temp / (float)colourCount + .5f);
				// Results are clamped to 0..maxValue.
				outputRow [outPos++] = (temp > maxValue ? maxValue : (temp < 0 ? 0 : temp));
			}
		} else {
			int maxSource = sourceBounds.x + sourceBounds.width - 1;
			// "normal" scaling (not shringing)
			// Just sample the correct value.
			for (sourcePos1 = targetBounds.x; sourcePos1 < targetBounds.x + targetBounds.width; sourcePos1++) {
				// x' = x / a
				int sourcePos2 = (int) (sourcePos1 / scaleX);
				if (sourcePos2 > maxSource) {
					sourcePos2 = maxSource;
				}
				outputRow [outPos++] = sourceRow [sourcePos2 - sourceBounds.x];
			}
		}
	}

	/**
	 * Copys one row of source data to the output buffer, applying vertical scaling.
	 * @param rowZw
	 * @param target
	 * @param offset
	 */
	@Override
	protected void scaleVertical (int rowZw, int [] target, int offset) {
		int offset1, offset2, targetPos;

		if (scaleY < 1) {
			// Copy across and scale each pixel
			int[] rngBnds = new int [2];
			// Under shrinking each output row is the mean of the buffered rows in its source
			// range, found by their ring slot.
			calcSourceRange (rowZw, scaleY, verticalFilter, sourceBounds.y, sourceBounds.y + sourceBounds.height - 1, rngBnds);

			// Average the buffered rows that feed this output row.
			targetPos = offset;
			int colourCount = rngBnds [1] - rngBnds [0] + 1;
			// Loop over the columns of the row we are produceding
			for (int colPos = 0; colPos < targetBounds.width; colPos++) {
				int temp = 0;
				// Loop over the rows that will be included in the output row currently being created.
				for (int z1 = rngBnds [0]; z1 <= rngBnds [1]; z1++) {
					offset2 = ((z1 % kernelSize) * targetBounds.width + colPos) * CHANNEL_COUNT;
					temp += outputRow [offset2];
				}
				temp = (int)(temp / (float)colourCount + .5f);
				target [targetPos++] = ((maxValue < temp) ? maxValue : ((temp < 0) ? 0 : temp));
			}
		} else {
			targetPos = offset;
			int maxSource = sourceBounds.y + sourceBounds.height - 1;

			// Enlarging picks the nearest source row by dividing by scale, clamped to the last
			// source row.
			rowZw = (int) (rowZw / scaleY);

			if (rowZw > maxSource) {
				rowZw = maxSource;
			}

			offset1 = ((rowZw % kernelSize) * targetBounds.width) * CHANNEL_COUNT;

			for (int colPos = 0; colPos < targetBounds.width; colPos++, targetPos += CHANNEL_COUNT, offset1 += CHANNEL_COUNT) {
				int temp = outputRow [offset1 + 0];
				target [targetPos + 0] = ((maxValue < temp) ? maxValue : ((temp < 0) ? 0 : temp));
			}
		}
	}
}
