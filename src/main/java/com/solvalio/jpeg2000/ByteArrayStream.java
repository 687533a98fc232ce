/*
 * Reads a byte array held in memory through the RandomAccessInput interface, with one int cursor
 * that seek, skip and every read move. Reads at the end return -1 instead of throwing, but
 * readUnsignedShort throws EOFException when fewer than two bytes remain.
 */
package com.solvalio.jpeg2000;

import java.io.EOFException;
import java.io.IOException;

public class ByteArrayStream extends RandomAccessInput
{

	private int pos;
	private byte[] data;
	
	public ByteArrayStream(byte[] data)
	{
		this.data = data;
		this.pos = 0;
	}

	@Override
	public boolean markSupported()
	{
		return true;
	}

	@Override
	public long length() throws IOException
	{
		return data.length;
	}

	@Override
	public long position() throws IOException
	{
		return pos;
	}

	@Override
	public void seek(long pos) throws IOException
	{
		// Positions beyond the end are clamped to the array length, so skip reports only the bytes
		// actually moved; for example, skipping 10 with 4 bytes left returns 4.
		this.pos = (int)(pos > data.length ? data.length : pos);
	}

	@Override
	public long skip(long n) throws IOException
	{
		long oldPos = pos;
		long newPos = pos + n;
		seek(newPos);
		
		return pos - oldPos;
	}

	@Override
	public int read(byte[] data) throws IOException
	{
		return read(data, 0, data.length);
	}

	@Override
	public int read(byte[] data, int offset, int length) throws IOException
	{
		int read = -1;
		if (pos < this.data.length)
		{
			int length2Read = Math.min(this.data.length - pos, length);
			System.arraycopy(this.data, pos, data, offset, length2Read);
			pos += length2Read;
			read = length2Read;
		}
		return read;
	}

	@Override
	public int readUnsignedShort() throws IOException
	{
		int unsignedShort = 0;
		if (data.length - pos >= 2)
		{
			// Big-endian: the bytes 0x01 and 0x02 give 258.
			int hi = (data[pos] & 0xff);
			int lo = (data[pos + 1] & 0xff);
			unsignedShort = (hi << 8) + lo;
			pos += 2;
		}
		else
		{
			throw new EOFException();
		}

		return unsignedShort;
	}

}
