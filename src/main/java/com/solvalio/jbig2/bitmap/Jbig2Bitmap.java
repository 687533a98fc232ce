package com.solvalio.jbig2.bitmap;

/**
 * A one-bit image, rows packed most significant bit first, each row starting on a byte boundary.
 * A set bit is a black pixel.
 */
public class Jbig2Bitmap {
	private final byte[] data;
	private final int width;
	private final int height;
	private final int rowStride;

	/**
	 * Wraps packed rows. When blackIsOne is false the data marks white pixels with 1, and the
	 * bits are inverted into a copy.
	 */
	public Jbig2Bitmap(byte[] packed, int width, int height, boolean blackIsOne) {
		this.width = width;
		this.height = height;
		// Rows round up to whole bytes: width 10 takes 2 bytes per row, the last 6 bits being
		// padding.
		this.rowStride = (width + 7) / 8;
		// Bytes beyond rowStride * height are allowed and ignored.
		if (packed.length < rowStride * height)
			throw new IllegalArgumentException("Bitmap data holds " + packed.length + " bytes, " + (rowStride * height) + " needed");
		if (blackIsOne) {
			// The array is used as given, so later changes to it show in the bitmap.
			this.data = packed;
		} else {
			this.data = new byte[rowStride * height];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) ~packed[i];
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRowStride() {
		return rowStride;
	}

	/** The pixel at x, y: 1 black, 0 white; outside the bitmap 0. */
	public int getPixel(int x, int y) {
		// Pixels outside the bitmap read as white. The encoder's contexts rely on this at the
		// edges.
		if (x < 0 || y < 0 || x >= width || y >= height)
			return 0;
		// x >> 3 picks the byte and 7 - (x & 7) the bit from the top: x = 10 is byte 1, bit 5.
		return (data[y * rowStride + (x >> 3)] >> (7 - (x & 7))) & 1;
	}

	/** True when rows y and y - 1 are equal (row -1 counts as white). */
	public boolean sameAsRowAbove(int y) {
		for (int x = 0; x < width; x++) {
			// For y = 0 the row above is all white, so an all-white first row counts as the same.
			if (getPixel(x, y) != getPixel(x, y - 1))
				return false;
		}
		return true;
	}
}
