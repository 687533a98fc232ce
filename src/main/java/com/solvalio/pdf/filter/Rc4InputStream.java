/*
 * Runs RC4 over the wrapped stream's bytes as they are read, transforming each chunk in place in
 * the caller's buffer.
 */
package com.solvalio.pdf.filter;

import java.io.IOException;
import java.io.InputStream;

public class Rc4InputStream extends DecodingInputStream {
	
	private byte[] key;
	private int keyLength;
	private RC4Cipher cipher;
	
	public Rc4InputStream(InputStream in, byte[] key, int keyLength) {
		super(in);
		this.key = key;
		this.keyLength = keyLength;
		cipher = new RC4Cipher(key, 0, keyLength);
	}
	
	@Override
	protected int readInto(byte[] buf) throws IOException {
		int n = in.read(buf);
		if (n > 0) {
			cipher.process(buf, buf, n);
		}
		return n;
	}
	
	@Override
	public synchronized void reset() throws IOException {
		super.reset();
		cipher = new RC4Cipher(key, 0, keyLength);
	}
}
