/*
 * Collects written bytes in a growable in-memory array. count is the write position and size is
 * the highest position ever reached. Because of that, seek can move back to patch earlier bytes
 * and toByteArray still returns everything up to size.
 */
package com.solvalio.jpeg2000;

import java.io.IOException;

public class ByteArrayOutput extends OutputSink
{
	private byte[] buffer;
	private int count = 0;
	private int size = 0;

	public ByteArrayOutput()
	{
		buffer = new byte[1024];
	}

	@Override
	public void write(byte[] src, int offset, int length) throws IOException
	{
		// Grows to at least count + length, doubling when that is larger: with a 1024-byte buffer
		// at count 1000, a 100-byte write needs 1100, so the buffer becomes 2048.
		if(count + length > buffer.length)
			grow(count+length);
		System.arraycopy(src, offset, buffer, count, length);
		
		count+= length;
		if(count > size)
			size = count;
	}

	@Override
	public void write(byte[] src) throws IOException
	{
		write(src, 0, src.length);
	}

	@Override
	public void writeString(String s) throws IOException
	{
		byte [] b = s.getBytes();
		write(b, 0, b.length);
	}

	@Override
	public void flush() throws IOException
	{
		// Nothing to do here,
		// the entire output is cached in the buffer.
	}

	@Override
	public boolean supportsSeek()
	{
		return true;
	}

	@Override
	public void writeZeros(int count) throws IOException
	{
		// Only advances the position. The skipped bytes read as zero only where the array was
		// freshly allocated and not yet written.
		if(this.count + count > buffer.length)
			grow(this.count+count);
		this.count+= count;
		if(this.count > size)
			size = this.count;

	}

	@Override
	public long getPosition() throws IOException
	{
		return count;
	}

	@Override
	public void seek(long offset) throws IOException
	{
		// Seeking past the end grows the array and raises size, so the gap becomes part of the
		// result of toByteArray.
		if(offset > buffer.length)
			grow((int)offset);
		count = (int)offset;
		
		if(count > size)
			size = count;
	}

	@Override
	public void close() throws IOException
	{
		// Nothing to do here,
		// the entire output is cached in the buffer.
	}
	
	private void grow(int count)
	{
		byte[] tempBuffer = new byte[Math.max(buffer.length*2, count)];
		System.arraycopy(buffer, 0, tempBuffer, 0, buffer.length);
		buffer = tempBuffer;
	}
	
	public byte[] toByteArray()
	{
		byte[] result = new byte[size];
		System.arraycopy(buffer, 0, result, 0, size);
		return result;
	}

}
