/*
 * Encrypts and decrypts PDF object data with AES in CBC mode, writing a random 16-byte IV in front
 * of each ciphertext. Each of encrypt, decrypt and decryptStream first picks the key. When
 * keyIsFinal is set, that is the stored key as is. Otherwise it is a key derived from the stored
 * key, the object and generation numbers and a fixed salt. encryptToBytes collects encrypt's
 * output into an array, and getEncryptedSize predicts that output's length.
 */
package com.solvalio.pdf.crypto;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.filter.Md5KeyBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCryptFilter implements CryptFilter {

	/**
	 * Key length in bits once the constructor has run. The values 16 and 32 are taken as byte
	 * counts and become 128 and 256, and any other value is kept as given. A 16-byte key gives
	 * 128, so 128 / 8 = 16 key bytes are hashed.
	 */
	private int keyLength;
	private byte[] key;
	/**
	 * When true, key is the AES key for every object; when false, each crypto method derives a
	 * per-object key from it.
	 */
	private boolean keyIsFinal;

	// A secure random instance used to create unique IVs
	private static final SecureRandom random = new SecureRandom();

	// the bytes "sAlT" that the standard security handler appends for AES object keys (AESV2)
	private static final byte[] salt = new byte[] { (byte) 0x73, (byte) 0x41, (byte) 0x6C, (byte) 0x54 };

	public AesCryptFilter(int keyLength, byte[] key, boolean keyIsFinal) {
		this.keyLength = keyLength;
		this.key = key;
		this.keyIsFinal = keyIsFinal;
		if (this.keyLength == 16) {
			this.keyLength = 128;
		} else if (keyLength == 32) {
			this.keyLength = 256;
		}
	}

	/**
	 * Adds the 16-byte IV that encrypt writes first and PKCS5 padding of 1 to 16 bytes: 20 bytes
	 * give 16 + 12 + 20 = 48, and 32 bytes give 16 + 16 + 32 = 64.
	 */
	@Override
	public int getEncryptedSize(byte[] data) {
		// IV length = 16, padding length = 16 - data.length%16
		int bytesToPad = (16 - data.length % 16);
		return 16 + bytesToPad + data.length;
	}

	@Override
	public void encrypt(int objNum, int genNum, byte[] data, OutputStream os) throws IOException, PDFException {
		// Hashes only the first keyLength/8 bytes of key, then objNum and genNum passed with 3 and
		// 2, then the salt. decrypt and decryptStream repeat these steps, so all three must stay
		// in step or the output cannot be read back.
		byte[] objKey = key;
		if (!keyIsFinal) {
			int keyBytes = keyLength / 8;

			Md5KeyBuilder md5 = new Md5KeyBuilder();
			md5.update(key, 0, keyBytes);
			md5.update(objNum, 3);
			md5.update(genNum, 2);

			// salt for AES only
			md5.update(salt);

			// generate the final key
			objKey = md5.digest();
		}

		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec key = new SecretKeySpec(objKey, "AES");
			byte[] initVector = new byte[16];
			// A fresh IV on every call, so encrypting the same data twice gives different bytes.
			random.nextBytes(initVector);

			IvParameterSpec ivSpec = new IvParameterSpec(initVector, 0, 16);// new
			// iv
			// for
			// every
			// stream

			cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

			// The IV goes out unencrypted before the ciphertext; decrypt and decryptStream take it
			// back from the first 16 bytes.
			os.write(initVector);
			os.write(cipher.doFinal(data));

		} catch (GeneralSecurityException e) {
			throw new PDFException("Missing AES Cipher: " + e.getMessage());
		}

	}

	@Override
	public byte[] decrypt(int objNum, int genNum, byte[] data) throws PDFException {
		byte[] objKey = key;

		if (!keyIsFinal) {
			int keyBytes = keyLength / 8;

			Md5KeyBuilder md5 = new Md5KeyBuilder();
			md5.update(key, 0, keyBytes);
			md5.update(objNum, 3);
			md5.update(genNum, 2);

			// salt for AES only
			md5.update(salt);

			// generate the final key
			objKey = md5.digest();
		}

		SecretKeySpec key = new SecretKeySpec(objKey, "AES");

		// Declared outside the try so the BadPaddingException handler can reuse it; that exception
		// comes only from doFinal, after ivSpec is set.
		IvParameterSpec ivSpec = null;
		// Input shorter than 16 bytes makes IvParameterSpec throw IllegalArgumentException, which
		// becomes a PDFException below.
		try {
			// AES
			ivSpec = new IvParameterSpec(data, 0, 16);// the iv precedes the
														// encrypted data
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
			return cipher.doFinal(data, 16, data.length - 16);
		} catch (BadPaddingException e) {
			// On a padding failure the same bytes are decrypted again without unpadding, so the
			// result keeps the raw last block instead of failing.
			try {
				Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
				return cipher.doFinal(data, 16, data.length - 16);
			} catch (GeneralSecurityException ex2) {
				throw new PDFException("Missing AES Cipher: " + ex2.getMessage());
			}
		} catch (GeneralSecurityException e) {
			throw new PDFException("Missing AES Cipher: " + e.getMessage());
		} catch (IllegalArgumentException e1) {
			throw new PDFException("Exception on AES decryption: " + e1.getMessage(), e1);
		}
	}

	@Override
	public InputStream decryptStream(int objNum, int genNum, InputStream is) throws PDFException {

		byte[] objKey = key;

		if (!keyIsFinal) {
			int keyBytes = keyLength / 8;

			Md5KeyBuilder md5 = new Md5KeyBuilder();
			md5.update(key, 0, keyBytes);
			md5.update(objNum, 3);
			md5.update(genNum, 2);

			// salt for AES only
			md5.update(salt);

			// generate the final key
			objKey = md5.digest();
		}

		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec key = new SecretKeySpec(objKey, "AES");

			byte[] initVector = new byte[16];
			// Consumes the IV from the front of the stream; the returned CipherInputStream
			// decrypts the rest lazily as the caller reads.
			is.read(initVector);
			IvParameterSpec ivSpec = new IvParameterSpec(initVector, 0, 16);// the
			// iv
			// precedes
			// the
			// stream

			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
			return new javax.crypto.CipherInputStream(is, cipher);
		} catch (GeneralSecurityException e) {
			throw new PDFException("Missing AES Cipher: " + e.getMessage());
		} catch (IOException e) {
			throw new PDFException("Error creating cipher input stream.");
		}
	}

	@Override
	public byte[] encryptToBytes(int objNum, int genNum, byte[] data) throws IOException, PDFException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		encrypt(objNum, genNum, data, os);
		return os.toByteArray();
	}

	@Override
	public String getName() {
		return "AES";
	}

}
