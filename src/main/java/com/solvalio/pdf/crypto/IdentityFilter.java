/*
 * Implements the crypt filter contract as a no-op: every encrypt and decrypt method returns or
 * writes its input unchanged, ignoring object and generation numbers.
 */
package com.solvalio.pdf.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IdentityFilter implements CryptFilter {
	@Override
	public void encrypt(int objNum, int genNum, byte[] buf, OutputStream os) throws IOException {
		os.write(buf);
	}

	@Override
	public byte[] encryptToBytes(int objNum, int genNum, byte[] buf) throws IOException {
		// Returns the same array rather than a copy, so changing the result also changes the
		// caller's input.
		return buf;
	}

	@Override
	public byte[] decrypt(int objNum, int genNum, byte[] bytes) {
		return bytes;
	}

	@Override
	public int getEncryptedSize(byte[] buf) {
		return buf.length;
	}

	@Override
	public String getName() {
		return "Identity";
	}

	@Override
	public InputStream decryptStream(int objNum, int genNum, InputStream in) {
		return in;
	}
}
