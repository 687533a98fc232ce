/*
 * Wraps a stream and copies every byte it returns or skips into the recorded buffer, so the bytes
 * consumed can be read back later. End of stream and zero-length reads add nothing.
 */
package com.solvalio.pdf.content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RecordingInputStream extends InputStream {

	private InputStream source;
	ByteArrayOutputStream recorded;
	
	public RecordingInputStream(InputStream source){
		this.source = source;
		recorded = new ByteArrayOutputStream();
		
	}
	@Override
	public int read() throws IOException {
		int theRead = source.read();
		if (theRead != -1){
			recorded.write(theRead);
		}
		return theRead;
		
	}
	@Override
	public int read(byte[] b) throws IOException {
		int bytesRead = source.read(b);
		if (bytesRead > 0){
			recorded.write(b,  0, bytesRead);
		}
		return bytesRead;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int bytesRead = source.read(b, off, len);
		if (bytesRead > 0){
			recorded.write(b, off, bytesRead);
		}
		return bytesRead;
	}
	@Override
	public int available() throws IOException {
		return source.available();
	}
	@Override
	public void close() throws IOException {
		source.close();
	}
	/**
	 * Skips by reading one byte at a time so the skipped bytes are recorded too. It stops at end
	 * of stream and returns the count: skip(5) with 3 bytes left records 3 bytes and returns 3.
	 */
	@Override
	public long skip (long n) throws IOException {
		int ch;
		int i = 0;
		while (true) {
			if (n <= 0)
				return i;
			ch = source.read();
			if (ch == -1)
				return i;
			i++;
			n--;
			recorded.write(ch);
		}
	}
}
