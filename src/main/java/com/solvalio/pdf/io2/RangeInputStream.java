/*
 * Presents the bytes of a RandomAccessSource from position through end, both inclusive, as an
 * InputStream. Single-byte reads go through a 128-byte buffer. position always holds the absolute
 * offset of the next byte returned. Bulk reads take what the buffer holds, fetch the rest straight
 * from the source, then empty the buffer.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.source.RandomAccessSource;

import java.io.IOException;
import java.io.InputStream;

public class RangeInputStream extends InputStream {
	private RandomAccessSource source;
	private long position;
	private long end;
	private byte[] buffer;
	private int bufferLength;
	private int bufferPos;

	public RangeInputStream(RandomAccessSource _source, long _position, long _end) {
		source = _source;
		end = _end;
		position = _position;
		buffer = new byte[128];
		bufferLength = 0;
		bufferPos = 0;
	}

	@Override
	public int read() throws IOException {
		if (position > end) {
			return -1;
		}

		if (bufferPos >= bufferLength) {
			// The +1 is there because end is inclusive: position 10 and end 19 allow 10 bytes.
			int len = (int) Math.min(end - position + 1, buffer.length);
			bufferLength = source.read(position, buffer, 0, len);
			bufferPos = 0;
		}

		position++;

		return buffer[bufferPos++] & 0xff;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (position > end) {
			return -1;
		}

		len = (int) Math.min(end - position + 1, len);

		int available = bufferLength - bufferPos;

		if (available >= len) {
			System.arraycopy(buffer, bufferPos, b, off, len);
			position += len;
			bufferPos += len;

			return len;
		} else {
			if (available > 0) {
				System.arraycopy(buffer, bufferPos, b, off, available);
			}

			// The buffered bytes were already copied, so the source read starts just after them.
			source.read(position + available, b, off + available, len - available);
			position += len;
			bufferLength = 0;
			bufferPos = 0;

			return len;
		}
	}
}
