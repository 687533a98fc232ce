package com.solvalio.pdf.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * AES-128 encryption (the secure card's and the security command line's encryption type): each
 * object is encrypted with the key the PDF specification derives for it, so other readers can
 * decrypt the files.
 */
public class AesCryptFilterTest {

	@Test
	public void objectKeyIsTheSaltedDigestOfFileKeyAndObjectNumber() throws Exception {
		byte[] fileKey = new byte[16];
		for (int i = 0; i < fileKey.length; i++) {
			// A fixed, known key so the expected object key can be worked out again below.
			fileKey[i] = (byte) (i * 7);
		}
		byte[] data = "BT /F1 12 Tf (secret) Tj ET".getBytes("US-ASCII");
		// Object number 5, generation 0.
		byte[] encrypted = new AesCryptFilter(128, fileKey, false).encryptToBytes(5, 0, data);

		// key = MD5(file key, object number in 3 bytes, generation in 2 bytes low byte first, "sAlT")
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(fileKey);
		// 5 becomes the three bytes 5, 0, 0, and generation 0 becomes 0, 0, followed by "sAlT".
		md5.update(new byte[] { 5, 0, 0, 0, 0, 's', 'A', 'l', 'T' });
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The first 16 bytes of the output are the IV, and the rest is CBC ciphertext with PKCS#5
		// padding.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.digest(), "AES"), new IvParameterSpec(encrypted, 0, 16));
		assertArrayEquals(data, cipher.doFinal(encrypted, 16, encrypted.length - 16));
	}

	@Test
	public void aUserPasswordLongerThan32BytesOpensTheFileItEncrypted() throws Exception {
		// only the first 32 bytes of a password count (PDF 32000-1, algorithm 2 a)
		String user = "a user password of more than thirty-two bytes";
		byte[] id = "0123456789abcdef".getBytes("US-ASCII");
		StandardSecurityHandler writer = new StandardSecurityHandler("owner", user, null, id, 1);
		// The reader gets the writer's encryption dictionary, the same ID and the full long
		// password. It opens the file only if both sides cut the password the same way.
		StandardSecurityHandler reader = new StandardSecurityHandler(writer.getEncryptDict(), () -> new String[] { user }, id);
		assertNotNull(reader.getStreamDecryptor());
	}
}
