/*
 * Serves random-access reads and writes over a ByteBuffer whose limit is the data length. Reads,
 * writeAt and append move the shared buffer position, which is why these methods are synchronized.
 * Whole and range writes go through duplicates, so the shared position is left alone.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.source.RandomAccessSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

public class ByteBufferDataSource implements RandomAccessSource {

	private ByteBuffer buf;

	public ByteBufferDataSource(ByteBuffer buf) {
		this.buf = buf;
	}
	
	@Override
	public synchronized int read(long position, byte[] buffer, int off, int len) {
		// Only a position equal to the limit reaches the -1 branch, since ByteBuffer.position
		// rejects values past the limit.
		buf.position((int) position);
		if (buf.hasRemaining()) {
			int read = Math.min(buf.remaining(), len);
			buf.get(buffer, off, read);
			return read;
		} else {
			return -1;
		}
	}

	@Override
	public synchronized int readByte(long position) {
		if (position < buf.limit()) {
			return 0xff & buf.get((int) position);
		} else {
			return -1;
		}
	}

	@Override
	public long length() {
		return buf.limit();
	}

	@Override
	public synchronized void writeTo(OutputStream os) throws IOException {
		WritableByteChannel out = Channels.newChannel(os);
		out.write(buf.duplicate().position(0));
		os.flush();
	}

	@Override
	public synchronized void writeRange(OutputStream os, long start, long stop) throws IOException {
		ByteBuffer dupe = buf.duplicate();
		dupe.position((int) start);
		dupe.limit((int) stop);
		WritableByteChannel out = Channels.newChannel(os);
		out.write(dupe);
		os.flush();
	}

	@Override
	public synchronized void writeAt(byte[] buffer, long position) {
		buf.position((int) position);
		buf.put(buffer);
	}

	@Override
	public synchronized void append(byte[] buffer) {
		int end = buf.limit();
		// Grows only when capacity is short, copying bytes 0 to the old limit into a heap buffer
		// sized exactly to the new end. Otherwise the limit is raised into the existing capacity
		// before writing at the old end.
		if (buf.capacity() < end + buffer.length) {
			ByteBuffer grown = ByteBuffer.allocate(end + buffer.length);
			buf.position(0);
			grown.put(buf);
			buf = grown;
		}
		buf.limit(end + buffer.length);
		buf.position(end);
		buf.put(buffer);
	}

	@Override
	public void close() {
		buf = null;
	}

	@Override
	public InputStream getInputStream(long start, long stop) {
		return new RangeInputStream2(this, start, stop);
	}
}
