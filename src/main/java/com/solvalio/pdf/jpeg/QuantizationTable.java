package com.solvalio.pdf.jpeg;

/**
 * A quantization table: 64 quantizer values in natural order.
 */
public class QuantizationTable {
	/**
	 * Indexed 0 to 63 in natural order, not zigzag order.
	 */
	public final int[] values = new int[JpegConstants2.DCT_BLOCK_SIZE];
	/** Whether the table has been written to the stream. */
	public boolean sent;
}
