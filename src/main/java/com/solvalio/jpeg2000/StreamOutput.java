/*
 * Forward-only OutputSink that passes bytes straight to a wrapped OutputStream and counts them.
 * getPosition therefore reports the bytes written through this object, and seek is refused with an
 * IOException.
 */
package com.solvalio.jpeg2000;

import java.io.IOException;
import java.io.OutputStream;

public class StreamOutput extends OutputSink
{
	private OutputStream out;
	private int bytesWritten = 0;
	
	public StreamOutput (OutputStream out)
	{
		this.out = out;
	}
	
	@Override
	public void write(byte[] src, int offset, int length) throws IOException
	{
		out.write(src, offset, length);
		bytesWritten += length;
	}

	@Override
	public void write(byte[] src) throws IOException
	{
		out.write(src);
		bytesWritten += src.length;
	}

	@Override
	public void writeString(String s) throws IOException
	{
		// String.getBytes uses the platform default charset, the same as in ByteArrayOutput.
		write(s.getBytes());
	}

	@Override
	public void flush() throws IOException
	{
		out.flush();
	}

	@Override
	public boolean supportsSeek()
	{
		return false;
	}

	@Override
	public void writeZeros(int count) throws IOException
	{
		// Zeros are written one byte at a time. A count of zero or less writes nothing and leaves
		// the counter unchanged.
		for(int i = 0; i < count; i++)
			out.write(0);
		if (count > 0)
			bytesWritten += count;
	}

	@Override
	public long getPosition() throws IOException
	{
		return bytesWritten;
	}

	@Override
	public void seek(long offset) throws IOException
	{
		throw new IOException("Not implemented yet.");
	}

	@Override
	public void close() throws IOException
	{
		// Closes the wrapped stream as well.
		out.close();
	}
}
