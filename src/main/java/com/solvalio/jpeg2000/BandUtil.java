/*
 * Splits 2-D wavelet samples into lines for a subclass filter and computes the quantization step
 * of every sub-band. inverseTransform copies each column, then each row, of a CodeBlockBounds
 * buffer into a scratch line, lets filterLine work on it, and writes it back reordered by
 * interleaveStrided or interleave. computeBandGains and setGains turn normsHigh entries into a
 * 13-bit fixed-point gain that computeStepSize splits into exponent and mantissa inside a Point2.
 */
package com.solvalio.jpeg2000;

public abstract class BandUtil {
	static final double[][] normsLow = { { 1.0, 1.500, 2.750, 5.375, 10.68, 21.34, 42.67, 85.33, 170.7, 341.3 },
			{ 1.038, 1.592, 2.919, 5.703, 11.33, 22.64, 45.25, 90.48, 180.9 },
			{ 1.038, 1.592, 2.919, 5.703, 11.33, 22.64, 45.25, 90.48, 180.9 },
			{ 0.7186, 0.9218, 1.586, 3.043, 6.019, 12.01, 24.00, 47.97, 95.93 } };

	/**
	 * Rows are picked by orientation 0 to 3 and columns by level; row 0 has ten columns and rows 1
	 * to 3 have nine.
	 */
	static final double[][] normsHigh = { { 1.000, 1.965, 4.177, 8.403, 16.90, 33.84, 67.69, 135.3, 270.6, 540.9 },
			{ 2.022, 3.989, 8.355, 17.04, 34.27, 68.63, 137.3, 274.6, 549.0 },
			{ 2.022, 3.989, 8.355, 17.04, 34.27, 68.63, 137.3, 274.6, 549.0 },
			{ 2.080, 3.865, 8.307, 17.18, 34.71, 69.59, 139.3, 278.6, 557.2 } };

	/**
	 * Splits src by parity: hiCount values from src[first], src[first + 2], ... fill dst from off,
	 * then loCount values of the other parity follow; first = 0, hiCount = 2, loCount = 2 and {a,
	 * b, c, d} give a, c, b, d.
	 */
	static void interleave(int[] src, int[] dst, int off, int loCount, int hiCount, int first) {
		int j = off, k, n;
		for (k = first, n = hiCount; n-- > 0; k += 2)
			dst[j++] = src[k];
		j = off + hiCount;
		for (k = 1 - first, n = loCount; n-- > 0; k += 2)
			dst[j++] = src[k];
	}

	/**
	 * Same order as interleave, but outputs sit stride apart, so it writes down one column of the
	 * row-major buffer.
	 */
	static void interleaveStrided(int[] src, int[] dst, int off, int loCount, int hiCount, int stride, int first) {
		int d = off;
		int s = first;

		// low-pass entries: stride between output, step 2 in input
		int lo = hiCount;
		while (lo-- > 0) {
			dst[d] = src[s];
			d += stride;
			s += 2;
		}

		// high-pass entries: pick up where low-pass left off
		d = off + hiCount * stride;
		s = 1 - first;
		int hi = loCount;
		while (hi-- > 0) {
			dst[d] = src[s];
			d += stride;
			s += 2;
		}
	}

	/**
	 * The gain is shifted so its leading bit lands on bit 11, that bit is masked off to leave an
	 * 11-bit mantissa, and the exponent drops by how far the leading bit sits above bit 13. With n
	 * = 8192 and nmsb = 13, delta = 2048, masked to 0, and x = _stepExp.
	 */
	static void computeStepSize(int _dwtNorm, int _stepExp, Point2 _step) {
		int n = _dwtNorm;
		int nmsb = FixedMath.log2Floor(n);
		int upros = nmsb - 13;
		int downros = 11 - FixedMath.log2Floor(n);
		int delta = (downros < 0) ? n >> -downros : n << downros;
		delta = delta & 0x7ff;
		_step.x = _stepExp - upros;
		_step.y = delta;
	}

	/**
	 * interleave reads l right after this returns, so results must stay in the array.
	 */
	protected abstract void filterLine(int[] l, int i, int j, int k);

	boolean inverseTransform(CodeBlockBounds _tc) {
		int[] coeffs = null;
		int stride = _tc.x1 - _tc.x0;
		int bufToUse = 0;
		int[] band = new int[maxExtent(_tc.resolutions, _tc.numResolutions)];

		for (int level = _tc.numResolutions - 1; level > 0; level--) {
			CodeBlockGrid resHi = _tc.resolutions[level];
			CodeBlockGrid resLo = _tc.resolutions[level - 1];

			int dwx = resHi.x1 - resHi.x0;
			int dwy = resHi.y1 - resHi.y0;

			int normX = resLo.x1 - resLo.x0;
			int normY = resLo.y1 - resLo.y0;

			int offsetX = resHi.x0 & 0x01;
			int offsetY = resHi.y0 & 0x01;

			// loCount is the lower resolution's height, hiCount the rest; offsetY, the parity of
			// y0, picks the src parity taken first.
			int loCount = normY;
			int hiCount = dwy - normY;

			// Column filtering
			for (int col = 0; col < dwx; col++) {
				int idx = bufToUse + col;
				for (int row = 0; row < dwy; row++) {
					band[row] = _tc.data[idx + row * stride];
				}
				filterLine(band, hiCount, loCount, offsetY);
				interleaveStrided(band, _tc.data, idx, hiCount, loCount, stride, offsetY);
			}

			loCount = normX;
			hiCount = dwx - normX;

			// Row filtering
			for (int row = 0; row < dwy; row++) {
				int rowOff = row * stride;
				for (int col = 0; col < dwx; col++) {
					band[col] = _tc.data[rowOff + col];
				}
				filterLine(band, hiCount, loCount, offsetX);
				interleave(band, _tc.data, rowOff, hiCount, loCount, offsetX);
			}
		}
		return true;
	}

	/**
	 * Band 0 comes first and each later resolution adds three, so with range 3 bandIdx 4 gives r =
	 * 2, b = 1 and column 0; _tile.contexts needs 3 * range - 2 entries.
	 */
	static void computeBandGains(BandParams _tile, int _epsilonB) {
		int nbands = 3 * _tile.range - 2;
		double gain;

		for (int bandIdx = 0; bandIdx < nbands; bandIdx++) {
			int r = (bandIdx == 0) ? 0 : ((bandIdx - 1) / 3) + 1;
			int b = (bandIdx == 0) ? 0 : ((bandIdx - 1) % 3) + 1;
			int inormidx = _tile.range - 1 - r;
			int log2gain = (_tile.lastByte == 0) ? 0 : ((b == 0) ? 0 : (b == 1 || b == 2) ? 1 : 2);

			if (_tile.decodedBit == 0) {
				gain = 1.0;
			} else {
				gain = (1 << log2gain) / normsHigh[b][inormidx];
			}

			computeStepSize((int) Math.floor(gain * (1 << 13)), _epsilonB + log2gain, _tile.contexts[bandIdx]);
		}
	}

	/**
	 * Index 0 is skipped; _numLevels of 1 or less returns 0.
	 */
	static int maxExtent(CodeBlockGrid[] map, int _numLevels) {
		int max = 0;
		int idx = 0;
		while (--_numLevels > 0) {
			idx++;
			int tmpval;
			if (max < (tmpval = map[idx].x1 - map[idx].x0))
				max = tmpval;
			if (max < (tmpval = map[idx].y1 - map[idx].y0))
				max = tmpval;
		}
		return max;
	}

	/**
	 * Computes the explicit quantization step sizes of every sub-band of a component from the
	 * norms of the wavelet filter, for a component of the given precision.
	 */
	static void setGains(BandParams band, int precision) {
		// 8192.0 equals 1 << 13; quantStyle 0 gives mantissa 0 and exponent precision + gain.
		int numBands = 3 * band.numResolutions - 2;
		for (int bandNo = 0; bandNo < numBands; bandNo++) {
			int resNo = (bandNo == 0) ? 0 : ((bandNo - 1) / 3 + 1);
			int orient = (bandNo == 0) ? 0 : ((bandNo - 1) % 3 + 1);
			int level = band.numResolutions - 1 - resNo;
			int gain = (band.transform == 0) ? 0 : ((orient == 0) ? 0 : ((orient == 1 || orient == 2) ? 1 : 2));
			double stepSize;
			if (band.quantStyle == 0) {
				stepSize = 1.0;
			} else {
				double norm = normsHigh[orient][level];
				stepSize = (1 << gain) / norm;
			}
			computeStepSize((int) Math.floor(stepSize * 8192.0), precision + gain, band.stepSizes[bandNo]);
		}
	}

}
