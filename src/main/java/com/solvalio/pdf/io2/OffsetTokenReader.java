/*
 * Reads a RandomAccessSource as a sequential byte stream from a chosen start offset. It keeps a
 * 64-byte window of the source so that single-byte read and peek do not go to the source every
 * time. position is the absolute offset of the next byte to deliver, and length caps reading at
 * the size of the source. The window is refilled at position once it is used up. Bulk reads either
 * copy from the window or read straight from the source and drop the window.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ByteSource;
import com.solvalio.pdf.source.RandomAccessSource;

import java.io.IOException;

public class OffsetTokenReader extends ByteSource {
	private RandomAccessSource source;
	private long position;
	private long length;
	private int bufferPos;
	private int bufferLength;
	private byte[] buffer;

	public OffsetTokenReader(RandomAccessSource source) throws PDFException {
		this.bufferPos = 0;
		this.bufferLength = 0;
		this.buffer = new byte[64];

		try {
			this.source = source;
			this.position = 0;
			this.length = source.length();
		} catch (IOException e) {
			throw new PDFException("Error creating PDF input stream.", e);
		}
	}

	/**
	 * A start at or past the source length makes every read and peek return -1 at once.
	 */
	public OffsetTokenReader(RandomAccessSource source, long position) throws PDFException {
		this.bufferPos = 0;
		this.bufferLength = 0;
		this.buffer = new byte[64];

		try {
			this.source = source;
			this.position = position;
			this.length = source.length();
		} catch (IOException e) {
			throw new PDFException("Error creating PDF input stream.", e);
		}
	}

	@Override
	public int read() throws IOException {
		if (position < length) {
			if (bufferPos < bufferLength) {
				position++;
				return buffer[bufferPos++] & 0xff;
			} else {
				// Refills from the current position, so bufferPos 0 then stands for the same byte
				// as position.
				bufferLength = source.read(position, buffer, 0, buffer.length);

				if (bufferLength > 0) {
					position++;
					bufferPos = 0;
					return buffer[bufferPos++] & 0xff;
				} else {
					return -1;
				}
			}
		}

		return -1;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Clipped to what remains: with length 100, position 95 and len 10, maxLen is 5.
		int maxLen = (int) Math.min(length - position, len);

		if (maxLen > 0) {
			if (bufferPos < bufferLength) {
				// The window serves the request only when it holds more bytes than asked for. On
				// an exact fit or a shortfall, the bytes are read from the source at position and
				// the window is dropped. This is valid because position already points at the
				// first unread window byte.
				if (bufferLength - bufferPos > maxLen) {
					System.arraycopy(buffer, bufferPos, b, off, maxLen);
					bufferPos += maxLen;
				} else {
					bufferLength = 0;
					source.read(position, b, off, maxLen);
				}
			} else {
				source.read(position, b, off, maxLen);
			}

			position += maxLen;
			return maxLen;
		} else {
			return -1;
		}
	}

	@Override
	public int peek() throws IOException {
		if (position < length) {
			if (bufferPos < bufferLength) {
				// Peeking moves neither position nor bufferPos, so the next read returns this same
				// byte.
				return buffer[bufferPos] & 0xff;
			} else {
				bufferLength = source.read(position, buffer, 0, buffer.length);

				if (bufferLength > 0) {
					bufferPos = 0;
					return buffer[bufferPos] & 0xff;
				} else {
					return -1;
				}
			}
		}

		return -1;
	}

	@Override
	public long position() {
		return position;
	}
}
