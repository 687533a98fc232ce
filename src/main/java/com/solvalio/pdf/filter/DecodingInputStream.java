package com.solvalio.pdf.filter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the filter decoders: the decoded bytes are produced a block at a time by
 * fillBuffer (also known as readInto) and handed out by read. A block of zero or
 * fewer bytes ends the data. Subclasses override one of fillBuffer and readInto.
 */
public abstract class DecodingInputStream extends FilterInputStream {

	/** The encoded input (the same stream as in). */
	protected InputStream input;

	/** The block of decoded bytes being handed out. */
	protected byte[] buffer = new byte[4096];

	private int pos;
	private int count;
	private boolean eof;

	protected DecodingInputStream(InputStream in) {
		super(in);
		this.input = in;
	}

	/** Decodes the next block into buf and returns its length; zero or less at the end. */
	protected int fillBuffer(byte[] buf) throws IOException {
		// Each default calls the other, so a subclass must override at least one of them.
		return readInto(buf);
	}

	protected int readInto(byte[] buf) throws IOException {
		return fillBuffer(buf);
	}

	private boolean ensureData() throws IOException {
		while (pos >= count) {
			if (eof)
				return false;
			int n = fillBuffer(buffer);
			if (n <= 0) {
				// The end is sticky: fillBuffer is not called again until reset.
				eof = true;
				return false;
			}
			pos = 0;
			count = n;
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		if (!ensureData())
			return -1;
		return buffer[pos++] & 0xFF;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int done = 0;
		while (done < len && ensureData()) {
			int n = Math.min(len - done, count - pos);
			System.arraycopy(buffer, pos, b, off + done, n);
			pos += n;
			done += n;
		}
		// -1 is returned only when nothing was copied; a short block before the end returns what
		// was available.
		return done == 0 ? -1 : done;
	}

	@Override
	public long skip(long n) throws IOException {
		long done = 0;
		while (done < n && ensureData()) {
			int k = (int) Math.min(n - done, count - pos);
			pos += k;
			done += k;
		}
		return done;
	}

	@Override
	public int available() throws IOException {
		// Only bytes already decoded are counted, so 0 does not mean the data has ended.
		return count - pos;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	/**
	 * This does nothing, as markSupported reports false.
	 */
	@Override
	public synchronized void mark(int readlimit) {
	}

	/** Starts decoding again from the start of the input, if the input supports reset. */
	@Override
	public synchronized void reset() throws IOException {
		// The buffered decoded bytes are dropped, so decoding restarts from wherever the input
		// resets to.
		in.reset();
		pos = 0;
		count = 0;
		eof = false;
	}

	@Override
	public void close() throws IOException {
		if (in != null)
			in.close();
	}
}
