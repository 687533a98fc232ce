package com.solvalio.pdf.io;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A ByteSource over any input stream, used to read tokens from content streams,
 * CMaps and object streams. It looks one byte ahead for peek and counts the bytes
 * taken.
 */
public class PdfTokenReader extends ByteSource {
	private final InputStream in;
	private int peeked = -2;
	private long position;

	public PdfTokenReader(InputStream in) {
		this.in = in;
	}

	public PdfTokenReader(byte[] data) {
		this(new ByteArrayInputStream(data));
	}

	@Override
	public int read() throws IOException {
		int c;
		if (peeked != -2) {
			c = peeked;
			peeked = -2;
		}
		else
			c = in.read();
		if (c >= 0)
			position++;
		return c;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int n = 0;
		if (peeked != -2) {
			if (peeked == -1)
				return -1;
			b[off] = (byte) peeked;
			peeked = -2;
			n = 1;
			position++;
		}
		if (n < len) {
			int r = in.read(b, off + n, len - n);
			if (r > 0) {
				n += r;
				position += r;
			}
			else if (n == 0)
				return -1;
		}
		return n;
	}

	/** Reads exactly b.length bytes; fails at the end of the data. */
	public void readFully(byte[] b) throws IOException {
		int done = 0;
		while (done < b.length) {
			int r = read(b, done, b.length - done);
			if (r < 0)
				throw new EOFException();
			done += r;
		}
	}

	@Override
	public int peek() throws IOException {
		if (peeked == -2)
			peeked = in.read();
		return peeked;
	}

	@Override
	public long position() {
		return position;
	}

	@Override
	public int available() throws IOException {
		return in.available() + (peeked >= 0 ? 1 : 0);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
