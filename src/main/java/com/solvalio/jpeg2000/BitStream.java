package com.solvalio.jpeg2000;

/**
 * The Class BitStream.
 */
public class BitStream
{
	/**
	 * Initialize a BitStream for writing
	 * 
	 * @param data
	 *            - bytes to write to
	 * @param offset
	 *            - byte offset to start writing
	 * @param length
	 *            - maximum number of bytes to write
	 */
	public void initWriter (byte[] data, int offset, int length)
	{
		buffer = data;
		this.offset = offset;
		// end is exclusive, so bytes go to indices offset through end - 1.
		end = offset + length;
		pos = offset;
		bitAccumulator = 0x00;
		// Starting at 8 opens the first byte at once; writeBit flushes a byte only when it is
		// full.
		bitCount = 8; // available bits
	}

	/**
	 * Initialize a BitStream for reading
	 * 
	 * @param data
	 *            - bytes to read from
	 * @param offset
	 *            - byte offset to start reading
	 * @param length
	 *            - maximum number of bytes to read
	 */
	public void initReader (byte[] data, int offset, int length)
	{
		buffer = data;
		this.offset = offset;
		end = offset + length;
		pos = offset;
		bitAccumulator = 0x00;
		// Zero available bits makes the first readBit fetch a byte.
		bitCount = 0; // available bits
	}

	/**
	 * Write byte.
	 * 
	 * @return true, if successful
	 */
	private boolean writeByte ()
	{
		// move data
		bitAccumulator = this.bitAccumulator << 8 & 0xffff;

		// After a 0xff byte the next byte carries only 7 bits, so its top bit stays zero (bit
		// stuffing).
		bitCount = bitAccumulator == 0xff00 ? 7 : 8;

		if (pos >= end)
			return false;
		// The shift moved the byte just completed into the high half, and that byte is the one
		// stored.
		buffer[pos++] = (byte) (bitAccumulator >> 8);

		return true;
	}

	/**
	 * Read byte.
	 * 
	 * @return true, if successful
	 */
	private boolean readByte ()
	{
		// move data
		bitAccumulator = this.bitAccumulator << 8 & 0xffff;

		// This uses the same 7-bit rule as writeByte, so the reader skips the stuffed top bit
		// after a 0xff.
		bitCount = bitAccumulator == 0xff00 ? 7 : 8;

		if (pos >= end)
			return false;
		bitAccumulator |= buffer[pos++];

		return true;
	}

	/**
	 * Write bit.
	 * 
	 * @param bit
	 *            - value of bit
	 */
	private void writeBit (int bit)
	{
		if (bitCount == 0) {
			writeByte();
		}
		bitCount--;
		bitAccumulator |= bit << bitCount;
	}

	/**
	 * Read a bit
	 * 
	 * @return - value of bit
	 */
	private int readBit ()
	{
		if (bitCount == 0) {
			readByte();
		}
		bitCount--;
		return bitAccumulator >> bitCount & 1;
	}

	/**
	 * Gets the byte count.
	 * 
	 * @return the byte count
	 */
	int getByteCount ()
	{
		// This counts whole bytes since offset. A partly filled byte is counted only after
		// finishWriting.
		return pos - offset;
	}

	/**
	 * Write bits to stream, increment position of stream by amount of bits
	 * written.
	 * 
	 * @param value
	 *            - integer containing bits
	 * @param n
	 *            - amount of bits to write
	 */
	public void writeBits (int value, int n)
	{
		// Bits go out most significant first, e.g. writeBits(5, 3) writes 1, 0, 1.
		for (int i = n - 1; i >= 0; i--) {
			writeBit(value >> i & 1);
		}
	}

	/**
	 * Read bits from stream, increment position of stream by amount of bits
	 * read.
	 * 
	 * @param n
	 *            - amount of bits to read
	 * @return the int
	 */
	public int readBits (int n)
	{
		int value = 0;

		while (n > 0) {
			value = value << 1 | readBit();
			n--;
		}

		return value;
	}

	/**
	 * Finish writing to bytes - forces all bits to be written to the buffer and
	 * sets the appropriate bits for byte stuffing.
	 * 
	 * @return true, if successful
	 */
	public boolean finishWriting ()
	{
		// flush the accumulator
		bitCount = 0;

		// The partial byte is written with its unused low bits as zero.
		if (!writeByte()) {
			return false;
		}

		// If the flushed byte was 0xff, an all-zero byte follows. Eight one-bits therefore end as
		// ff 00.
		if (bitCount == 7) {
			bitCount = 0;
			if (!writeByte()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Finish reading from bytes - removes any extra bits required for byte
	 * stuffing.
	 * 
	 * @return true, if successful
	 */
	public boolean finishReading ()
	{
		bitCount = 0;

		// When the last byte read was 0xff, the byte after it is a stuffing byte and is consumed
		// as well.
		if ((bitAccumulator & 0xff) == 0xff) {
			if (!readByte())
				return false;
			bitCount = 0;
		}

		return true;
	}

	/** The buffer. */
	public byte[] buffer;
	
	/** The offset. */
	public int offset;
	
	/** The end. */
	public int end;
	
	/** The position. */
	public int pos;
	
	/** The bit accumulator. */
	public int bitAccumulator; // current byte, previous byte in the high bits
	
	/** The bit count. */
	public int bitCount; // bits still available in the current byte
}
