package com.solvalio.font.desc;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Random access over the bytes of a font program. Values are read big-endian. Reads past the end
 * give zero bytes rather than exceptions, so a truncated font is parsed as far as it goes.
 */
public class FontDataSource {
	private final ByteBuffer data;
	private int position;

	public FontDataSource(ByteBuffer data) {
		// Slicing makes offset 0 the buffer's current position and gives this source its own
		// position and limit.
		this.data = data.slice();
		this.position = 0;
	}

	public FontDataSource(byte[] data) {
		this(ByteBuffer.wrap(data));
	}

	/** Length of the data in bytes. */
	public int length() {
		return data.limit();
	}

	public int getPosition() {
		return position;
	}

	public void seek(int pos) {
		// A negative seek clamps to zero. Seeking past the end is allowed, and reads there give
		// zeros.
		position = Math.max(0, pos);
	}

	/** Bytes left from the current position. */
	public int available() {
		return Math.max(0, data.limit() - position);
	}

	private int byteAt(int pos) {
		// Bytes outside the data read as zero, so a multi-byte value at the end gets zero low
		// bytes.
		if (pos < 0 || pos >= data.limit()) {
			return 0;
		}
		return data.get(pos) & 0xff;
	}

	/** Reads one unsigned byte and moves on. */
	public int readByte() {
		return byteAt(position++);
	}

	public int readUInt8() {
		return readByte();
	}

	public int readUInt16() {
		int v = readUInt16(position);
		position += 2;
		return v;
	}

	public short readInt16() {
		return (short) readUInt16();
	}

	public long readUInt32() {
		long v = readUInt32(position);
		position += 4;
		return v;
	}

	/** The unsigned byte at offset, without moving the position. */
	public int readUInt8Value(int offset) {
		return byteAt(offset);
	}

	public int readUInt16(int offset) {
		return (byteAt(offset) << 8) | byteAt(offset + 1);
	}

	public short readInt16(int offset) {
		return (short) readUInt16(offset);
	}

	public long readUInt32(int offset) {
		// The first byte is widened to long so bit 31 does not sign-extend: FF 00 00 00 gives
		// 4278190080.
		return ((long) byteAt(offset) << 24) | (byteAt(offset + 1) << 16) | (byteAt(offset + 2) << 8) | byteAt(offset + 3);
	}

	/**
	 * Copies bytes from the current position into b and moves on. Returns the number of bytes
	 * that were present, or -1 at the end of the data.
	 */
	public int read(byte[] b) {
		int n = readAt(position, b);
		// The position advances by the full length even when fewer bytes were present.
		position += b.length;
		return n;
	}

	/** Fills b from the current position and moves on; missing bytes are zero. */
	public void readFully(byte[] b) {
		read(b);
	}

	/**
	 * Copies b.length bytes starting at offset into b without moving the position. Returns the
	 * number of bytes that were present, or -1 when the offset lies past the end.
	 */
	public int readAt(int offset, byte[] b) {
		int avail = data.limit() - offset;
		if (offset < 0 || avail <= 0) {
			java.util.Arrays.fill(b, (byte) 0);
			return -1;
		}
		int n = Math.min(avail, b.length);
		// The duplicate has its own position, so this read leaves the shared buffer untouched.
		ByteBuffer dup = data.duplicate();
		dup.position(offset);
		dup.get(b, 0, n);
		if (n < b.length) {
			java.util.Arrays.fill(b, n, b.length, (byte) 0);
		}
		return n;
	}

	/** A source over the bytes from offset to the end; positions in it start at zero. */
	public FontDataSource subSource(int offset) {
		ByteBuffer dup = data.duplicate();
		// The offset is clamped to 0..length, so an offset past the end gives an empty source.
		dup.position(Math.min(Math.max(0, offset), data.limit()));
		return new FontDataSource(dup.slice());
	}

	/** The same as subSource, for embedded tables such as a CFF table in an OpenType font. */
	public FontDataSource slice(int offset) {
		return subSource(offset);
	}

	/** A stream over the bytes from the current position to the end. */
	public InputStream openStream() {
		// The stream keeps its own position, so reading it does not move this source.
		final ByteBuffer dup = data.duplicate();
		dup.position(Math.min(position, data.limit()));
		return new InputStream() {
			@Override
			public int read() {
				// Masked so that byte 0xFF returns 255 and is not taken for end of stream (-1).
				return dup.hasRemaining() ? dup.get() & 0xff : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) {
				if (len == 0) {
					return 0;
				}
				if (!dup.hasRemaining()) {
					return -1;
				}
				int n = Math.min(len, dup.remaining());
				dup.get(b, off, n);
				return n;
			}

			@Override
			public int available() {
				return dup.remaining();
			}
		};
	}
}
