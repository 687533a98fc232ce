/*
 * Encrypts and decrypts PDF object data with RC4, using a key derived for each object from the
 * file key plus the object and generation numbers. Because RC4 XORs the data with a keystream,
 * decrypt calls the same routine as encrypt. decryptStream derives the same key but decrypts
 * lazily through Rc4InputStream.
 */
package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.filter.Md5KeyBuilder;
import com.solvalio.pdf.filter.RC4Cipher;
import com.solvalio.pdf.filter.Rc4InputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RC4CryptFilter implements CryptFilter {

	/**
	 * Key length in bits; it is divided by 8 to get the number of file-key bytes that are hashed.
	 */
	private int keyLength;
	private byte[] key;

	public RC4CryptFilter(int keyLength, byte[] key) {
		this.keyLength = keyLength;
		this.key = key;
	}

	@Override
	public int getEncryptedSize(byte[] buffer) {
		return buffer.length;
	}

	@Override
	public void encrypt(int objNum, int genNumber, byte[] org, OutputStream bout) throws IOException {
		bout.write(encryptToBytes(objNum, genNumber, org));
	}

	@Override
	public byte[] encryptToBytes(int objNum, int genNumber, byte[] org) {
		// object key length: file key bytes plus 5, at most 16 bytes.
		int ekeylen = this.keyLength / 8;

		int keyNeeded = ekeylen + 5;

		// Examples: a 40-bit key gives 5 + 5 = 10 key bytes; a 128-bit key gives 16 + 5 = 21,
		// which is capped at the 16 bytes of an MD5 digest.
		int md5Length = Math.min(16, keyNeeded);

		Md5KeyBuilder md5builder = new Md5KeyBuilder();
		md5builder.addBytes(key, 0, ekeylen);
		// The low three bytes of the object number and the low two bytes of the generation number
		// are appended in that order; changing the order changes every derived key.
		md5builder.addLowOrderBytes(objNum, 3);
		md5builder.addLowOrderBytes(genNumber, 2);
		byte[] md5key = md5builder.digest();

		// A new cipher is created for each call, so each object's keystream starts from the
		// beginning.
		RC4Cipher rc4cipher = new RC4Cipher(md5key, 0, md5Length);

		byte[] data = new byte[org.length];
		rc4cipher.process(org, data);

		return data;
	}

	@Override
	public byte[] decrypt(int objNum, int genNumber, byte[] org) throws IOException, PDFException {
		return encryptToBytes(objNum, genNumber, org);
	}

	@Override
	public String getName() {
		return "RC4";
	}

	@Override
	public InputStream decryptStream(int objectNumber, int generationNumber, InputStream org) {
		// object key length: file key bytes plus 5, at most 16 bytes.
		int ekeylen = this.keyLength / 8;

		int keyNeeded = ekeylen + 5;

		int md5Length = Math.min(16, keyNeeded);

		Md5KeyBuilder md5builder = new Md5KeyBuilder();
		md5builder.addBytes(key, 0, ekeylen);
		md5builder.addLowOrderBytes(objectNumber, 3);
		md5builder.addLowOrderBytes(generationNumber, 2);
		byte[] md5key = md5builder.digest();

		return new Rc4InputStream(org, md5key, md5Length);
	}

}
