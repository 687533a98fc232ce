package com.solvalio.pdf.jpeg;

/**
 * An inverse DCT that turns one block of quantized coefficients into output samples.
 */
public abstract class BlockIdct {
	/** Bits of the fixed-point constants. */
	public static final int CONST_BITS = 13;
	/** Mask applied before the range limit: a range of 4 * 256 samples. */
	public static final int MASK = 255 * 4 + 3;
	/**
	 * 1023: masking keeps a range-table index within 0..1023.
	 */
	public static final int RANGE_MASK = MASK;

	/**
	 * Transforms one block.
	 *
	 * @param ctx          the decoding state (range-limit table)
	 * @param component    the component of the block (its quantization table)
	 * @param coefficients the 64 coefficients in natural order
	 * @param outData      output rows
	 * @param outRow       first output row
	 * @param outCol       first output column
	 */
	public abstract void idct(DecodeContext ctx, ComponentInfo component, short[] coefficients,
			SampleBuffers.RowBuffer outData, int outRow, int outCol);

	/** The constant x in fixed point with CONST_BITS fraction bits. */
	public static int fix(double x) {
		// Rounds to nearest for positive x: fix(1.0) = 8192 and fix(0.5) = 4096.
		return (int) (x * (1 << CONST_BITS) + 0.5);
	}

	/** A coefficient times its quantization multiplier. */
	protected static int dequant(short coefficient, int multiplier) {
		// The short is widened to int, so the product cannot overflow a short.
		return coefficient * multiplier;
	}

	protected static int dequantize(short coefficient, int multiplier) {
		return coefficient * multiplier;
	}

	protected static int multiply(int value, int constant) {
		return value * constant;
	}

	/** Arithmetic right shift; the rounding is added by the callers beforehand. */
	protected static int descale(int x, int n) {
		// Rounds toward minus infinity for negatives: descale(-3, 1) = -2.
		return x >> n;
	}
}
