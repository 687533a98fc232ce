/*
 * Wraps streams so that data written through openEncryptedOutput reads back through
 * openEncryptedInput with the same password. Both methods get their cipher from createCipher. It
 * runs PBKDF2 with HMAC-SHA256 over a fixed salt and iteration count, then sets up AES in CBC mode
 * with PKCS5 padding.
 */
package com.solvalio.notes.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption of the annotation entry in stamp files: what openEncryptedOutput
 * writes, openEncryptedInput reads back with the same password.
 */
public class CipherUtil {

	private static final byte[] SALT = { 0x53, 0x74, 0x61, 0x6d, 0x70, 0x46, 0x64, 0x66 };
	private static final int ITERATIONS = 1000;

	private static Cipher createCipher(int mode, char[] password) throws NoSuchAlgorithmException, IOException {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			// The 256 derived bits are split: bytes 0 to 15 become the AES-128 key and bytes 16 to
			// 31 the CBC IV, so the same password rebuilds both for decryption.
			byte[] keyAndIv = factory.generateSecret(new PBEKeySpec(password, SALT, ITERATIONS, 256)).getEncoded();
			SecretKey key = new SecretKeySpec(keyAndIv, 0, 16, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, key, new IvParameterSpec(keyAndIv, 16, 16));
			return cipher;
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new IOException("Cannot set up the stamp file cipher", e);
		}
	}

	public static InputStream openEncryptedInput(InputStream in, char[] password) throws NoSuchAlgorithmException, IOException {
		return new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE, password));
	}

	/**
	 * The caller must close the returned stream so that the final padded block is written.
	 */
	public static OutputStream openEncryptedOutput(OutputStream out, char[] password) throws NoSuchAlgorithmException, IOException {
		return new CipherOutputStream(out, createCipher(Cipher.ENCRYPT_MODE, password));
	}
}
