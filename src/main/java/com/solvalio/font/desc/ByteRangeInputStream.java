/*
 * Exposes the bytes from position up to position plus length of an array as an InputStream,
 * returning each byte as 0 to 255 and -1 once the range is used up.
 */
package com.solvalio.font.desc;

import java.io.IOException;
import java.io.InputStream;

public class ByteRangeInputStream extends InputStream {
	private byte[] data;
	private int position;
	private int limit;
	
	public ByteRangeInputStream(byte[] data, int position, int length) {
		this.data = data;
		this.position = position;
		this.limit = position + length;
	}
	
	@Override
	public int read() throws IOException {
		if (position < limit) {
			return data[position++] & 0xFF;
		} 
		return -1;
	}
	
	@Override
    public int available() throws IOException {
    	return limit - position;
    }
}
