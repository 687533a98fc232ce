/*
 * Serves random-access reads and writes over an in-memory byte array, with the length field
 * tracking the array size. Appends replace the array with a larger copy, and range streams are
 * built on this source.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.source.RandomAccessSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayDataSource implements RandomAccessSource {
	private byte buf[];
	private int readPos;
	private int length;

	public ByteArrayDataSource(byte[] buf) {
		this.buf = buf;
		readPos = 0;
		length = buf.length;
	}
	
	@Override
	public synchronized int read(long position, byte[] buffer, int off, int len) {
		if (position < 0 || position >= length) {
			return -1;
		}
		// Clamps to the bytes left: with length 10, position 8 and len 5, it copies 2 bytes and
		// returns 2.
		int read = (int) Math.min(length - position, len);
		System.arraycopy(buf, (int) position, buffer, off, read);
		return read;
	}

	@Override
	public synchronized int readByte(long position) {
		if (position < length) {
			readPos = (int) position;
			return 0xff & (buf[readPos++]);
		} else {
			return -1;
		}
	}

	@Override
	public long length() {
		return length;
	}

	@Override
	public synchronized void writeTo(OutputStream os) throws IOException {
		os.write(buf);
	}

	@Override
	public synchronized void writeRange(OutputStream os, long start, long stop) throws IOException {
		os.write(buf, (int) start, (int) stop);
	}

	@Override
	public synchronized void writeAt(byte[] buffer, long position) {
		// Overwrites in place without growing the array, so position plus buffer length must stay
		// within the current length or arraycopy throws.
		System.arraycopy(buffer, 0, buf, (int) position, buffer.length);
	}

	@Override
	public synchronized void append(byte[] buffer) {
		byte[] newbuf = new byte[buf.length + buffer.length];
		System.arraycopy(buf, 0, newbuf, 0, buf.length);
		System.arraycopy(buffer, 0, newbuf, buf.length, buffer.length);
		length = newbuf.length;
		buf = newbuf;
	}

	@Override
	public void close() {
		// Only the array is dropped; the length field keeps reporting the old size.
		buf = null;
	}

	@Override
	public InputStream getInputStream(long start, long stop) {
		return new RangeInputStream2(this, start, stop);
	}
}
