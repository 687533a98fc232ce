/*
 * Integer helpers for ceiling division and shifts, floor log2, and multiplying 13-fraction-bit
 * fixed-point values, where FIXED_ONE (8192) stands for 1.0.
 */
package com.solvalio.jpeg2000;

public class FixedMath
{
	public static final float FIXED_ONE = (1<<13);

	public static int ceilDiv(int a, int b)
	{
		return (a + b - 1) / b;
	}

	public static int ceilShift(int a, int bits)
	{
		return (int) ((long) a + (1 << bits) - 1L >> bits);
	}

	static int shiftRight(int num, int shift)
	{
		return num >> shift;
	}

	static int log2Floor(int n)
	{
		int i = 0;
		while (n > 1)
		{
			n >>= 1;
			i++;
		}
		return i;
	}

	// multiplies two values with 13 fractional bits, rounding the result
	static int fixedMultiply(int a, int b)
	{
		long c = a;
		c *= b;
		// Adding bit 12 rounds half up: 0.5 (4096) times 1.0 (8192) gives 4096 back.
		int r = (int) (c + (c & 0x1000) >> 13);
		
		return r;
	}

}
