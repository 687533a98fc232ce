package com.solvalio.pdf.jpeg;

/**
 * Additional internal constants used throughout the JPEG codec.
 *
 */
public class JpegConstants2 {
	
	/** 8x8 block dimensions used by the JPEG DCT. */
	public static final int DCT_SIZE = 8;
	
	/** Flattened DCT block size (DCT_SIZE squared). */
	public static final int DCT_BLOCK_SIZE = DCT_SIZE * DCT_SIZE;
	
	/**
	 * Table and lookahead limits below are plain counts used to size codec arrays.
	 */
	public static final int NUM_DC_TABLES = 4;
	
	public static final int NUM_AC_TABLES = 4;
	
	public static final int HUFF_LOOKAHEAD_BITS = 16;
	
	public static final int MAX_DATA_UNITS = 4;
	
	public static final int MAX_DATA_BLOCKS = 4;
	
	public static final int ARITH_BITS = 10;

	public static final int ARITH_COUNT = 10;

	/**
	 * Zero stands for "no marker seen yet".
	 */
	public static final int MARKER_NONE = 0;

	/**  Processing state flag. */
	public static final int STATE_ONE = 1;

	/**  Processing state flag. */
	public static final int STATE_UNSET = -1;

	/**  Processing state flag. */
	public static final int STATE_START = 0;

	/**  Processing state flag. */
	public static final int STATE_TWO = 2;

	/**  Processing state flag. */
	public static final int STATE_THREE = 3;

	/**  Processing state flag. */
	public static final int STATE_FOUR = 4;

	/**  Processing state flag. */
	public static final int STATE_FIVE = 5;

	/**
	 * Default encoding quality on a 0 to 100 scale.
	 */
	public static final int DEFAULT_QUALITY = 90;

	public static final int MAX_SCAN_LEVEL = 9;

	public static final int DEFAULT_SCAN = 0;

	
	/**
	 * Coding process selectors; only one applies to a given image.
	 */
	public static final int MODE_SEQUENTIAL = 0;

	public static final int MODE_PROGRESSIVE = 1;

	public static final int MODE_LOSSLESS = 2;
	

	public static final int PASS_ZERO = 0;

	public static final int PASS_ONE = 1;

	public static final int SCAN_ZERO = 0;

	public static final int FLAG_CLEAR = 0;


	public static final int KIND_ZERO = 0;

	
	public static final int KIND_ONE = 1;

	public static final int KIND_TWO = 2;

	public static final int KIND_THREE = 3;

	public static final int KIND_FOUR = 4;

	public static final int SIZE_ZERO = 0;

	public static final int SIZE_ONE = 1;

	public static final int SIZE_TWO = 2;

	
	/**  Restart marker baseline code (RST0). */
	public static final int RST0_MARKER = 208;

	/**  End of image marker. */
	public static final int EOI_MARKER = 217;

	/**  APP0 marker code. */
	public static final int APP0_MARKER = 224;

	/**  COM (comment) marker code. */
	public static final int COM_MARKER = 254;

}
