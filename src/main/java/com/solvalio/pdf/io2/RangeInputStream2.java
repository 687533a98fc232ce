/*
 * Input stream over the inclusive byte range from start to end of a random-access source; it reads
 * from a moving position and reports -1 once it passes end.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.source.RandomAccessSource;

import java.io.IOException;
import java.io.InputStream;

public class RangeInputStream2 extends InputStream {
	private RandomAccessSource source;
	private long end;
	private long position;
	
	public RangeInputStream2(RandomAccessSource source, long start, long end) {
		this.source = source;
		this.end = end;
		this.position = start;
	}

	@Override
	public int read() throws IOException {
		if (position > end)
			return -1;
		return source.readByte(position++);
	}
	
	@Override
	public int read(byte[] into) throws IOException {
		return read(into, 0, into.length);
	}
	
	@Override
	public int read(byte[] into, int offset, int len) throws IOException {
		if (position <= end) {
			// end is inclusive, hence the +1: position 10 and end 14 allow 5 bytes.
			int toRead = (int) Math.min(end - position + 1, len);
			
			source.read(position, into, offset, toRead);
			position += toRead;
			return toRead;
		}
		
		return -1;
	}
}
