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
	protected void processRow (int[] sourceRow) {
		int sourcePos1, outPos;

		// Pick the right values from the source, to fill the right element of the output buffer
		outPos = (nextSourceRow % windowHeight) * rowStride;

		// If we are scaling down ...
		if (scaleX < 1) {
			int prevWeightIndex;

			for (prevWeightIndex = 0, sourcePos1 = targetRect.x; 
				sourcePos1 < targetRect.x + targetRect.width; 
				prevWeightIndex++, sourcePos1++) {
				int temp = 0;

				// Now go calculate the columns of the source that need to be read to 
				// fill in a column of the target.
				int [] rngBnds = new int [2];
				// Under shrinking each target column is the rounded mean of the source columns
				// that map onto it.
				computeRange (sourcePos1, scaleX, invScaleX, sourceRect.x, sourceRect.x + sourceRect.width - 1, rngBnds);

				// Loop over the columns in the source image that will be included in the column
				// of target we are summing for.
				int colourCount = rngBnds [1] - rngBnds [0] + 1;
				// Source rows start at sourceRect.x, so absolute columns are shifted to row
				// indices.
				int sourceDex = (rngBnds [0] - sourceRect.x) * CHANNEL_COUNT;
				for (int srcPos = rngBnds [0]; srcPos <= rngBnds [1]; srcPos++) {
					temp += sourceRow [sourceDex++];
				}

				temp = (int)(temp / (float)colourCount + .5f);
				// Results are clamped to 0..maxValue.
				window [outPos++] = (temp > maxValue ? maxValue : (temp < 0 ? 0 : temp));
			}
		} else {
			int maxSource = sourceRect.x + sourceRect.width - 1;
			// "normal" scaling (not shringing)
			// Just sample the correct value.
			for (sourcePos1 = targetRect.x; sourcePos1 < targetRect.x + targetRect.width; sourcePos1++) {
				// x' = x / a
				int sourcePos2 = (int) (sourcePos1 / scaleX);
				if (sourcePos2 > maxSource) {
					sourcePos2 = maxSource;
				}
				window [outPos++] = sourceRow [sourcePos2 - sourceRect.x];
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
	protected void decodeRow (int rowZw, int [] target, int offset) {
		int offset1, offset2, targetPos;

		if (scaleY < 1) {
			// Copy across and scale each pixel
			int[] rngBnds = new int [2];
			// Under shrinking each output row is the mean of the buffered rows in its source
			// range, found by their ring slot.
			computeRange (rowZw, scaleY, invScaleY, sourceRect.y, sourceRect.y + sourceRect.height - 1, rngBnds);

			// Average the buffered rows that feed this output row.
			targetPos = offset;
			int colourCount = rngBnds [1] - rngBnds [0] + 1;
			// Loop over the columns of the row we are produceding
			for (int colPos = 0; colPos < targetRect.width; colPos++) {
				int temp = 0;
				// Loop over the rows that will be included in the output row currently being created.
				for (int z1 = rngBnds [0]; z1 <= rngBnds [1]; z1++) {
					offset2 = ((z1 % windowHeight) * targetRect.width + colPos) * CHANNEL_COUNT;
					temp += window [offset2];
				}
				temp = (int)(temp / (float)colourCount + .5f);
				target [targetPos++] = ((maxValue < temp) ? maxValue : ((temp < 0) ? 0 : temp));
			}
		} else {
			targetPos = offset;
			int maxSource = sourceRect.y + sourceRect.height - 1;

			// Enlarging picks the nearest source row by dividing by scale, clamped to the last
			// source row.
			rowZw = (int) (rowZw / scaleY);

			if (rowZw > maxSource) {
				rowZw = maxSource;
			}

			offset1 = ((rowZw % windowHeight) * targetRect.width) * CHANNEL_COUNT;

			for (int colPos = 0; colPos < targetRect.width; colPos++, targetPos += CHANNEL_COUNT, offset1 += CHANNEL_COUNT) {
				int temp = window [offset1 + 0];
				target [targetPos + 0] = ((maxValue < temp) ? maxValue : ((temp < 0) ? 0 : temp));
			}
		}
	}
}
