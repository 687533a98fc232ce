package com.solvalio.pdf.io;

/**
 * A ByteSource over a range of a byte array. The range is the whole array until
 * setRange narrows it.
 */
public class RangeInputStream extends ByteSource {
	private final byte[] data;
	private int start;
	private int end;
	private int pos;

	public RangeInputStream(byte[] data) {
		this.data = data;
		this.start = 0;
		this.end = data.length;
		this.pos = 0;
	}

	/** Reads from start up to (not including) end; the position goes back to start. */
	public void setRange(int start, int end) {
		this.start = Math.max(0, Math.min(start, data.length));
		this.end = Math.max(this.start, Math.min(end, data.length));
		this.pos = this.start;
	}

	@Override
	public int read() {
		return pos < end ? data[pos++] & 0xFF : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (len == 0)
			return 0;
		if (pos >= end)
			return -1;
		int n = Math.min(len, end - pos);
		System.arraycopy(data, pos, b, off, n);
		pos += n;
		return n;
	}

	@Override
	public long skip(long n) {
		int k = (int) Math.max(0, Math.min(n, end - pos));
		pos += k;
		return k;
	}

	@Override
	public int available() {
		return end - pos;
	}

	@Override
	public int peek() {
		return pos < end ? data[pos] & 0xFF : -1;
	}

	/** The position relative to the start of the range. */
	@Override
	public long position() {
		return pos - start;
	}
}
