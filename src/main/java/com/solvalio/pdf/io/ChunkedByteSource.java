package com.solvalio.pdf.io;

import java.util.Vector;

/**
 * A ByteSource over a range of the chunks of a ChunkedByteArray. Every chunk but the
 * last is full; the last one holds lastChunkUsed bytes.
 */
class ChunkedByteSource extends ByteSource {
	private final Vector<byte[]> chunks;
	private final int lastChunkUsed;
	private final long start;
	private final long end;
	private long position;
	private long markPosition;

	/** The bytes from offset to the end of the data. */
	ChunkedByteSource(Vector<byte[]> chunks, long offset, int lastChunkUsed) {
		this(chunks, offset, -1, lastChunkUsed);
	}

	/** length bytes from offset (a negative length reads to the end of the data). */
	ChunkedByteSource(Vector<byte[]> chunks, long offset, long length, int lastChunkUsed) {
		this.chunks = chunks;
		this.lastChunkUsed = lastChunkUsed;
		long total = 0;
		// Every chunk but the last counts in full; the last adds only lastChunkUsed bytes.
		for (int i = 0; i < chunks.size() - 1; i++)
			total += chunks.get(i).length;
		total += lastChunkUsed;
		// The offset is clamped to 0..total, so a slice starting past the end is empty rather than
		// failing.
		this.start = Math.min(Math.max(0, offset), total);
		// For example, total 100, offset 90 and length 20 give end 100.
		this.end = length < 0 ? total : Math.min(total, start + length);
		this.position = start;
		this.markPosition = start;
	}

	/**
	 * Each call walks the chunks from the first one, so reading a single byte costs time linear in
	 * the chunk count.
	 */
	private int byteAt(long pos) {
		long p = pos;
		for (int i = 0; i < chunks.size(); i++) {
			byte[] chunk = chunks.get(i);
			int used = i == chunks.size() - 1 ? lastChunkUsed : chunk.length;
			if (p < used)
				return chunk[(int) p] & 0xFF;
			p -= used;
		}
		return -1;
	}

	@Override
	public int read() {
		if (position >= end)
			return -1;
		return byteAt(position++);
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (len == 0)
			return 0;
		if (position >= end)
			return -1;
		// n never passes end; the loops below then copy across chunk borders.
		int n = (int) Math.min(len, end - position);
		// locate the chunk once, then copy chunk by chunk
		long p = position;
		int i = 0;
		while (i < chunks.size()) {
			int used = i == chunks.size() - 1 ? lastChunkUsed : chunks.get(i).length;
			if (p < used)
				break;
			p -= used;
			i++;
		}
		int copied = 0;
		while (copied < n && i < chunks.size()) {
			byte[] chunk = chunks.get(i);
			int used = i == chunks.size() - 1 ? lastChunkUsed : chunk.length;
			int c = (int) Math.min(n - copied, used - p);
			System.arraycopy(chunk, (int) p, b, off + copied, c);
			copied += c;
			p = 0;
			i++;
		}
		position += copied;
		return copied;
	}

	@Override
	public int available() {
		return (int) Math.min(Integer.MAX_VALUE, end - position);
	}

	@Override
	public long skip(long n) {
		long s = Math.max(0, Math.min(n, end - position));
		position += s;
		return s;
	}

	/**
	 * A slice can be read again: reset goes back to the last mark, or to the start of the slice.
	 */
	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public synchronized void mark(int readlimit) {
		markPosition = position;
	}

	@Override
	public synchronized void reset() {
		position = markPosition;
	}

	@Override
	public int peek() {
		return position >= end ? -1 : byteAt(position);
	}

	@Override
	public long position() {
		// The position is relative to the slice start, so a fresh slice reports 0 whatever its
		// offset.
		return position - start;
	}
}
