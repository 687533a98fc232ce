/*
 * Runs integer 5/3 lifting on tile samples, one line at a time. inverseTransform walks the
 * resolutions from the smallest. For each larger one it interleaves every row, then every column,
 * into the shared coefficients buffer, runs liftStep through lift, and copies the result back into
 * tile.data. lowCount, highCount and parity must be set for the current line before interleaving,
 * because both interleaving and lifting read them. filterLine is the forward counterpart and runs
 * its two steps in the opposite order.
 */
package com.solvalio.jpeg2000;

public class IdwtFilter extends BandUtil
{

	/**
	 * Working line buffer: low-pass samples sit in the parity slots and high-pass samples in the
	 * other slots.
	 */
	int[] coefficients;
	int lowCount;
	int highCount;
	int parity;

	// Reconstructs the tile data level by level: rows first, then columns.
	static void inverseTransform(CodeBlockBounds tile, int level)
	{
		IdwtFilter f1 = new IdwtFilter();
		IdwtFilter f2 = new IdwtFilter();
		int resIndex = 0;
		CodeBlockGrid res = tile.resolutions[resIndex];
		int w = res.x1 - res.x0;
		int h = res.y1 - res.y0;
		int stride = tile.x1 - tile.x0;
		// maxExtent over the resolutions sizes one buffer for the longest line. f2 can share it
		// because rows and columns are never processed at the same time.
		f1.coefficients = new int[maxExtent(tile.resolutions, level)];
		f2.coefficients = f1.coefficients;

		// The pre-decrement runs the body level - 1 times, and a level of 0 or 1 leaves the data
		// untouched.
		while (--level > 0)
		{
			resIndex++;
			res = tile.resolutions[resIndex];

			// The previous resolution's size is the low-pass count, and the extra samples are
			// high-pass; for example, a width growing from 4 to 7 gives lowCount 4 and highCount
			// 3.
			f1.lowCount = w;
			f2.lowCount = h;
			w = res.x1 - res.x0;
			h = res.y1 - res.y0;
			f1.highCount = w - f1.lowCount;
			f1.parity = res.x0 % 2;

			for (int y = 0; y < h; y++)
			{
				f1.interleaveRow(tile.data, y * stride);
				f1.lift();
				// Only the first w entries are copied back, so the rest of the stride is left
				// alone.
				System.arraycopy(f1.coefficients, 0, tile.data, y * stride, w);
			}

			f2.highCount = h - f2.lowCount;
			f2.parity = res.y0 % 2;

			for (int x = 0; x < w; x++)
			{
				f2.interleaveColumn(tile.data, x, stride);
				f2.lift();
				for (int y = 0; y < h; y++)
				{
					tile.data[y * stride + x] = f2.coefficients[y];
				}
			}

		}
	}

	/**
	 * Copies lowCount consecutive low samples, then highCount high samples, from offset into
	 * alternate slots, with the lows starting at parity and the highs at 1 - parity.
	 */
	void interleaveRow(int[] data, int offset)
	{

		int in = offset;
		int out = parity;
		int count = lowCount;

		while (count-- > 0)
		{
			coefficients[out] = data[in++];
			out += 2;
		}

		in = offset + lowCount;
		out = (1 - parity);
		count = highCount;
		while (count-- > 0)
		{
			coefficients[out] = data[in++];
			out += 2;
		}

	}

	void interleaveColumn(int[] data, int offset, int stride)
	{

		int in = offset;
		int out = parity;
		int count = lowCount;

		while (count-- > 0)
		{
			coefficients[out] = data[in];
			out += 2;
			in += stride;
		}

		in = offset + lowCount * stride;
		out = (1 - parity);
		count = highCount;
		while (count-- > 0)
		{
			coefficients[out] = data[in];
			out += 2;
			in += stride;
		}
	}

	/**
	 * Inverse lifting. Each low first loses (left high + right high + 2) >> 2, and then each high
	 * gains the floor mean of its neighbouring lows. The order is fixed because the highs need the
	 * restored lows. Neighbour indices are clamped to the first or last sample.
	 */
	static void liftStep(int[] coeffs, int highCount, int lowCount, int parity)
	{
		if (parity == 0)
		{
			if (highCount > 0 || lowCount > 1)
			{
				for (int i = 0; i < lowCount; i++)
				{
					// For example, with highCount 3, low 0 uses d0 twice and low 3 uses d2 twice.
					int leftHF = (i - 1 < 0 ? coeffs[1] : i - 1 >= highCount
							? coeffs[1 + (highCount - 1) * 2]
							: coeffs[1 + (i - 1) * 2]);
					int rightHF = (i < 0 ? coeffs[1] : i >= highCount
							? coeffs[1 + (highCount - 1) * 2]
							: coeffs[1 + i * 2]);
					int idx = i * 2;
					coeffs[idx] -= (leftHF + rightHF + 2) >> 2;
				}

				for (int j = 0; j < highCount; j++)
				{
					int leftLF = (j < 0 ? coeffs[0] : j >= lowCount ? coeffs[(lowCount - 1) * 2]
							: coeffs[j * 2]);
					int rightLF = (j + 1 < 0 ? coeffs[0]
							: j + 1 >= lowCount ? coeffs[(lowCount - 1) * 2] : coeffs[(j + 1) * 2]);
					int idx = 1 + j * 2;
					coeffs[idx] += (leftLF + rightLF) >> 1;
				}
			}
		}
		else
		{
			if (lowCount != 0 || highCount != 1)
			{
				for (int i = 0; i < lowCount; i++)
				{
					int leftHF = (i < 0 ? coeffs[0] : i >= highCount ? coeffs[(highCount - 1) * 2]
							: coeffs[i * 2]);
					int rightHF = (i + 1 < 0 ? coeffs[0]
							: i + 1 >= highCount ? coeffs[(highCount - 1) * 2] : coeffs[(i + 1) * 2]);
					int idx = 1 + i * 2;
					coeffs[idx] -= (leftHF + rightHF + 2) >> 2;
				}
				for (int i = 0; i < highCount; i++)
				{
					int leftLF = (i < 0 ? coeffs[1] : i >= lowCount ? coeffs[1 + (lowCount - 1) * 2]
							: coeffs[1 + i * 2]);
					int rightHF = (i - 1 < 0 ? coeffs[1] : i - 1 >= lowCount
							? coeffs[1 + (lowCount - 1) * 2]
							: coeffs[1 + (i - 1) * 2]);
					coeffs[i * 2] += (leftLF + rightHF) >> 1;
				}
			}
			else
			{
				// A single high sample with no lows is halved; filterLine doubles it in the same
				// case.
				coeffs[0] /= 2;
			}
		}
	}

	void lift()
	{
		liftStep(coefficients, highCount, lowCount, parity);
	}

	/**
	 * Forward lifting that reverses liftStep: the highs subtract their mean of neighbouring lows,
	 * then the lows add (left + right + 2) >> 2 of the neighbouring highs. For example, [6, 10]
	 * becomes [8, 4], and liftStep restores [6, 10].
	 */
	@Override
	protected void filterLine(int[] line, int hiCount, int loCount, int pty)
	{
		if (pty == 0)
		{
			if (hiCount > 0 || loCount > 1)
			{
				for (int i = 0; i < hiCount; i++)
				{
					int leftLF = (i < 0 ? line[0] : i >= loCount ? line[(loCount - 1) * 2]
							: line[i * 2]);
					int rightLF = (i + 1 < 0 ? line[0]
							: i + 1 >= loCount ? line[(loCount - 1) * 2] : line[(i + 1) * 2]);
					int idx = 1 + i * 2;
					line[idx] -= (leftLF + rightLF) >> 1;
				}
				for (int i = 0; i < loCount; i++)
				{
					int leftHF = (i - 1 < 0 ? line[1] : i - 1 >= hiCount ? line[1 + (hiCount - 1) * 2]
							: line[1 + (i - 1) * 2]);
					int rightHF = (i < 0 ? line[1] : i >= hiCount ? line[1 + (hiCount - 1) * 2]
							: line[1 + i * 2]);
					int idx = i * 2;
					line[idx] += (leftHF + rightHF + 2) >> 2;
				}
			}
		}
		else
		{
			if (loCount != 0 || hiCount != 1)
			{
				for (int i = 0; i < hiCount; i++)
				{
					int leftHF = (i < 0 ? line[1] : i >= loCount ? line[1 + (loCount - 1) * 2]
							: line[1 + i * 2]);
					int rightHF = (i - 1 < 0 ? line[1] : i - 1 >= loCount
							? line[1 + (loCount - 1) * 2]
							: line[1 + (i - 1) * 2]);
					line[i * 2] -= (leftHF + rightHF) >> 1;
				}
				for (int i = 0; i < loCount; i++)
				{
					int leftLF = (i < 0 ? line[0] : i >= hiCount ? line[(hiCount - 1) * 2]
							: line[i * 2]);
					int rightLF = (i + 1 < 0 ? line[0]
							: i + 1 >= hiCount ? line[(hiCount - 1) * 2] : line[(i + 1) * 2]);
					int idx = 1 + i * 2;
					line[idx] += (leftLF + rightLF + 2) >> 2;
				}
			}
			else
			{
				line[0] <<= 1;
			}
		}
	}

	static boolean decodeTile(CodeBlockBounds tile)
	{
		return new IdwtFilter().inverseTransform(tile);
	}

	static int bandType(int band)
	{
		// Band 0 gives 0, bands 1 and 2 give 1, and every other index gives 2.
		return (band == 0 ? 0 : (band == 1 || band == 2 ? 1 : 2));
	}

	static double getNorm(int level, int band)
	{
		return normsLow[band][level];
	}

}
