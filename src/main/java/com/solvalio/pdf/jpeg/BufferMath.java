package com.solvalio.pdf.jpeg;

/**
 * Integer helpers for buffer sizes, and the zigzag-to-natural coefficient orders of the reduced
 * block sizes.
 */
public final class BufferMath {
	/** Natural-order index of each zigzag position for 2x2 to 8x8 blocks (8-wide rows, padded with 63). */
	public static final int[] HISTOGRAM_2 = naturalOrder(2);
	public static final int[] HISTOGRAM_3 = naturalOrder(3);
	public static final int[] HISTOGRAM_4 = naturalOrder(4);
	public static final int[] HISTOGRAM_5 = naturalOrder(5);
	public static final int[] HISTOGRAM_6 = naturalOrder(6);
	public static final int[] HISTOGRAM_7 = naturalOrder(7);
	/**
	 * The 8x8 entry is the full zigzag order, 80 entries long.
	 */
	public static final int[] HISTOGRAM_8 = naturalOrder(8);

	private BufferMath() {
	}

	/** a / b rounded up, for a >= 0 and b > 0. */
	public static long ceilDivide(long a, long b) {
		// Example: ceilDivide(10, 4) = 3. a + b - 1 must not overflow a long.
		return (a + b - 1L) / b;
	}

	/** a rounded up to the next multiple of b, for a >= 0 and b > 0. */
	public static long roundUp(long a, long b) {
		a += b - 1L;
		// Example: roundUp(10, 4): a becomes 13, and 13 - 1 = 12.
		return a - (a % b);
	}

	/**
	 * The zigzag scan of a size x size block: entry k is the index (row * 8 + column) of the k-th
	 * coefficient, followed by 16 extra entries of 63 so that corrupt data cannot index past it.
	 */
	private static int[] naturalOrder(int size) {
		int n = size * size;
		int[] order = new int[n + 16];
		int r = 0;
		int c = 0;
		for (int k = 0; k < n; k++) {
			// Indices use 8-wide rows whatever the size, so size 2 gives 0, 1, 8, 9.
			order[k] = r * 8 + c;
			// Even diagonals (r + c even) run up and to the right, odd ones down and to the left.
			if (((r + c) & 1) == 0) {
				// moving up and to the right
				if (c == size - 1) {
					r++;
				} else if (r == 0) {
					c++;
				} else {
					r--;
					c++;
				}
			} else {
				// moving down and to the left
				if (r == size - 1) {
					c++;
				} else if (c == 0) {
					r++;
				} else {
					r++;
					c--;
				}
			}
		}
		for (int k = n; k < order.length; k++) {
			// 63 is the last coefficient of an 8x8 block, so overrun reads stay inside it.
			order[k] = 63;
		}
		return order;
	}
}
