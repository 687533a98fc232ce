/*
 * Random-access byte input: subclasses supply length, position, seek and bulk read, and
 * single-byte read, skip, available and big-endian short reading are built on those four.
 */
package com.solvalio.jpeg2000;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input for the codec that knows its length and can move to any position.
 */
public abstract class RandomAccessInput extends InputStream
{
	public abstract long length() throws IOException;

	public abstract long position() throws IOException;

	public abstract void seek(long pos) throws IOException;

	@Override
	public abstract int read(byte[] b, int off, int len) throws IOException;

	public boolean isSeekable()
	{
		return true;
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		// A bulk read of zero or fewer bytes counts as end of stream; the mask gives 0 to 255.
		return n <= 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public long skip(long n) throws IOException
	{
		long start = position();
		// Clamped to 0..length: at position 10 of 50 bytes, skip(100) stops at 50 and returns 40.
		long target = Math.max(0, Math.min(length(), start + n));
		seek(target);
		return position() - start;
	}

	@Override
	public int available() throws IOException
	{
		return (int)Math.max(0, Math.min(Integer.MAX_VALUE, length() - position()));
	}

	/**
	 * Reads two bytes as a big-endian unsigned value.
	 */
	public int readUnsignedShort() throws IOException
	{
		int hi = read();
		int lo = read();
		// Either byte being -1 makes the OR negative.
		if ((hi | lo) < 0)
			throw new EOFException();
		return (hi << 8) | lo;
	}
}
