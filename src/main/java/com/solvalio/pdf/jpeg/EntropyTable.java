package com.solvalio.pdf.jpeg;

/**
 * A Huffman table as stored in a DHT segment: code counts per length and the symbol values.
 */
public class EntropyTable {
	/**
	 * 17 entries so that code lengths 1 to 16 can be used as indices.
	 */
	public final byte[] bits = new byte[17];
	/**
	 * Room for all 256 possible 8-bit symbols.
	 */
	public final byte[] values = new byte[256];
	/** Whether the table has been written to the stream. */
	public boolean sent;
}
