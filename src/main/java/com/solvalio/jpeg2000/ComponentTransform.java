/*
 * Per-sample colour transforms on three parallel int arrays, each rewritten in place for the first
 * numSamples entries. They cover the reversible integer transform and its inverse, an irreversible
 * inverse, and a YCbCr-to-RGB conversion in 13-bit fixed point. General matrix products over
 * fixed-point or float coefficients are included too. columnNorms derives per-component gains from
 * a matrix, alongside two fixed gain tables.
 */
package com.solvalio.jpeg2000;

public class ComponentTransform
{
	static final double[] lowGains = { 1.732, 0.8292, 0.8292 };
	static final double[] highGains = { 1.732, 1.805, 1.573 };

	/**
	 * Returns the shared static array itself, not a copy, so a write by one caller changes the
	 * table for every caller.
	 */
	static double[] getLowGains()
	{
		return lowGains;
	}

	static double[] getHighGains()
	{
		return highGains;
	}

	static void forwardRct(int[] comp0, int[] comp1, int[] comp2, int numSamples)
	{
		int i0;
		int i1;
		int i2;

		for (int i = 0; i < numSamples; i++)
		{
			i0 = comp0[i];
			i1 = comp1[i];
			i2 = comp2[i];

			// Example: inputs 100, 50 and 20 give 55 (220 >> 2), -30 and 50.
			int y = (i0 + 2 * i1 + i2) >> 2;
			int cb = i2 - i1;
			int cr = i0 - i1;

			comp0[i] = y;
			comp1[i] = cb;
			comp2[i] = cr;
		}
	}

	static void inverseRct(int[] comp0, int[] comp1, int[] comp2, int numSamples)
	{
		int y;
		int u;
		int v;

		for (int i = 0; i < numSamples; i++)
		{
			y = comp0[i];
			u = comp1[i];
			v = comp2[i];

			// The same floor shift as in forwardRct cancels out, so 55, -30 and 50 give 55 - (20
			// >> 2) = 50, then 100 and 20 exactly.
			int g = y - ((u + v) >> 2);
			int r = v + g;
			int b = u + g;

			comp0[i] = r;
			comp1[i] = g;
			comp2[i] = b;
		}
	}

	static void inverseIct(int[] comp0, int[] comp1, int[] comp2, int numSamples)
	{
		int y;
		int u;
		int v;

		for (int i = 0; i < numSamples; i++)
		{
			y = comp0[i];
			u = comp1[i];
			v = comp2[i];

			// The coefficients are fractions of 8192 as applied by fixedMultiply, so 4096 scales a
			// sample by one half.
			int r = FixedMath.fixedMultiply(y, 2449) + FixedMath.fixedMultiply(u, 4809)
					+ FixedMath.fixedMultiply(v, 934);
			int g = -FixedMath.fixedMultiply(y, 1382) - FixedMath.fixedMultiply(u, 2714)
					+ FixedMath.fixedMultiply(v, 4096);
			int b = FixedMath.fixedMultiply(y, 4096) - FixedMath.fixedMultiply(u, 3430) 
					- FixedMath.fixedMultiply(v, 666);

			comp0[i] = r;
			comp1[i] = g;
			comp2[i] = b;
		}
	}

	static void ycbcrToRgb(int[] y, int[] cb, int[] cr, int numSamples)
	{
		float y1, cb1, cr1;
		for (int i = 0; i < numSamples; i++)
		{
			// FIXED_ONE is a float, so these divisions turn the fixed-point inputs into real
			// values without integer truncation.
			y1 = (y[i] / FixedMath.FIXED_ONE);
			cb1 = (cb[i] / FixedMath.FIXED_ONE);
			cr1 = (cr[i] / FixedMath.FIXED_ONE);

			float r = y1 + 1.402f * cr1;
			float g = y1 - 0.34413f * cb1 - 0.71414f * cr1;
			float b = y1 + 1.772f * cb1;

			r = r * FixedMath.FIXED_ONE + 0.5f; // +.5 for rounding
			g = g * FixedMath.FIXED_ONE + 0.5f; // +.5 for rounding
			b = b * FixedMath.FIXED_ONE + 0.5f; // +.5 for rounding

			// Results go back into the input arrays, which then hold the red, green and blue
			// values in that order.
			y[i] = (int) (r);
			cb[i] = (int) (g);
			cr[i] = (int) (b);
		}
	}

	static boolean multiplyMatrix(float[] matrix, int offset, int[][] data, int dim, int fracbits)
	{
		int[] coefficients;
		int nc = 0;
		int csize = dim * dim;
		// The first dim slots are refilled for each sample with that sample's values across all
		// dim arrays. This is why the in-place writes below do not feed back into later output
		// rows.
		coefficients = new int[dim + csize];
		
		// the fixed-point matrix is stored after the first dim entries
		for (int i = 0; i < csize; i++)
		{
			coefficients[i + dim] = (int) (matrix[nc++] * FixedMath.FIXED_ONE);
		}

		// offset is the number of samples processed, handling one column c across the dim arrays
		// at a time.
		for (int c = 0; c < offset; c++)
		{
			int ver = 0;

			for (int i = 0; i < dim; i++)
			{
				coefficients[i] = data[i][c];
			}

			for (int i = 0; i < dim; i++)
			{
				data[i][c] = 0;
				for (int j = 0; j < dim; j++)
				{
					// ver walks the matrix row-major, so with dim 3 output row 1 uses matrix
					// entries 3, 4 and 5.
					data[i][c] += FixedMath.fixedMultiply(coefficients[dim + ver], coefficients[j]);
					ver++;
				}
			}
		}

		return true;
	}

	static void applyMatrix(float[] matrix, int offset, TransformMatrix color, int fracbits)
	{
		float[] coefficients = new float[color.size];

		// This is the same product in float: each output is matrix row r times column c of
		// color.rows, scaled by FIXED_ONE and truncated after adding 0.5.
		for (int c = 0; c < offset; c++)
		{
			int voffset = 0;
			for (int r = 0; r < color.size; r++)
			{
				coefficients[r] = 0.0f;
				for (int m = 0; m < color.size; m++)
				{
					coefficients[r] += matrix[voffset++] * color.rows[m].values[c];
				}
			}
			// Rows are written only after every coefficient of this column is computed, because
			// m reads color.rows directly.
			for (int r = 0; r < color.size; r++)
			{
				color.rows[r].values[c] = (int) (coefficients[r] * FixedMath.FIXED_ONE + 0.5f);
			}
		}
	}

	/**
	 * Calculates the Euclidean norm of each column of the matrix into gains.
	 */
	static void columnNorms(double[] gains, int numcomps, float[] matrix)
	{
		// With the matrix row-major, index i + j * numcomps is row j, column i, so an identity
		// matrix gives gains of 1.
		for (int i = 0; i < numcomps; i++)
		{
			gains[i] = 0;
			int index = i;
			
			for (int j = 0; j < numcomps; j++, index += numcomps)
			{
				float r = matrix[index];
				
				gains[i] += r * r; // sum of squares
			}
			gains[i] = Math.sqrt(gains[i]); // norms
		}
	}
}
