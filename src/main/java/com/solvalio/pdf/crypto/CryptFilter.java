package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A PDF crypt filter: encrypts and decrypts the strings and streams of one object,
 * identified by its object and generation numbers.
 */
public interface CryptFilter {
	/** The size data has once encrypted. */
	public int getEncryptedSize(byte[] data);

	/**
	 * Same value as getEncryptedSize, the one implementations must provide.
	 */
	public default int getEncryptedLength(byte[] data) {
		return getEncryptedSize(data);
	}

	/** Encrypts data and writes the result to os. */
	public void encrypt(int objNum, int genNum, byte[] data, OutputStream os) throws IOException, PDFException;

	public byte[] encryptToBytes(int objNum, int genNum, byte[] data) throws IOException, PDFException;

	/**
	 * Takes the object and generation numbers the data was encrypted with.
	 */
	public byte[] decrypt(int objNum, int genNum, byte[] data) throws IOException, PDFException;

	/** A stream that decrypts while it is read. */
	public InputStream decryptStream(int objNum, int genNum, InputStream is) throws PDFException;

	/** The filter's name as used in the encryption dictionary. */
	public String getName();
}
