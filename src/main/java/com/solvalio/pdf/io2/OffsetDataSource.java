/*
 * Presents a wrapped source shifted by a fixed offset. Positions passed to reads, writeAt and
 * input streams are moved forward by offset, and the length is the wrapped length minus offset.
 * Append and close go straight to the wrapped source.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.source.RandomAccessSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OffsetDataSource implements RandomAccessSource {

	private RandomAccessSource wrapped;
	private int offset;

	public OffsetDataSource(RandomAccessSource wrapped, int offset) {
		this.wrapped = wrapped;
		this.offset = offset;
	}

	@Override
	public void append(byte[] buf) throws IOException {
		wrapped.append(buf);
	}

	@Override
	public void close() {
		wrapped.close();
	}

	@Override
	public long length() throws IOException {
		return wrapped.getLength() - offset;
	}

	@Override
	public int readByte(long position) throws IOException {
		// With offset 100, position 0 reads byte 100 of the wrapped source.
		return wrapped.readByte(position + offset);
	}

	@Override
	public int read(long position, byte[] buf, int off, int len) throws IOException {
		return wrapped.read(position + offset, buf, off, len);
	}

	@Override
	public void writeTo(OutputStream os) throws IOException {
		wrapped.writeRange(os, offset, wrapped.getLength() - offset);
	}

	@Override
	public void writeRange(OutputStream os, long start, long stop) throws IOException {
		wrapped.writeRange(os, start + offset, stop);
	}

	@Override
	public void writeAt(byte[] buf, long position) throws IOException {
		wrapped.writeAt(buf, position + offset);
	}

	@Override
	public InputStream getInputStream(long start, long stop) {
		// Both ends are shifted, so with offset 100 the range 0 to 10 becomes 100 to 110.
		return wrapped.getInputStream(start + offset, stop + offset);
	}

}
