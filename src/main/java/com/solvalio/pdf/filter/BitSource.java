package com.solvalio.pdf.filter;

import com.solvalio.pdf.PDFException;

/**
 * A source of bits, most significant bit of each byte first.
 */
public interface BitSource {
	/** Skips the rest of the current byte. */
	public void alignToByte() throws PDFException;

	/** Skips 0 bits up to and including the next 1 bit; false at the end of the data. */
	public boolean readBit() throws PDFException;

	/** The next length bits as a number. */
	public int readBits(int length) throws PDFException;

	/** Skips to just after the next EOL code; returns the bit that follows it (or 1 when byte aligned). */
	public int skipToEol() throws PDFException;

	/** Steps back over bits already read. */
	public void rewindBits(int length);
}
