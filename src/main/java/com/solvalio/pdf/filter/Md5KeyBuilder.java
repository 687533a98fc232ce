package com.solvalio.pdf.filter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds an MD5 digest from the pieces PDF encryption keys are made of: byte arrays,
 * single bytes and the low-order bytes of integers (least significant first).
 */
public class Md5KeyBuilder {
	private final MessageDigest md5;

	public Md5KeyBuilder() {
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// every Java platform is required to provide MD5
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] data) {
		md5.update(data);
	}

	/**
	 * The arguments go straight to MessageDigest, which rejects an offset or length outside data.
	 */
	public void update(byte[] data, int offset, int length) {
		md5.update(data, offset, length);
	}

	public void addBytes(byte[] data, int offset, int length) {
		update(data, offset, length);
	}

	public void updateByte(byte b) {
		md5.update(b);
	}

	/** Adds the count low-order bytes of value, least significant first. */
	public void update(int value, int count) {
		// For example, value 0x12345678 with count 4 adds 78 56 34 12, and with count 2 adds only
		// 78 56.
		for (int i = 0; i < count; i++)
			md5.update((byte) ((value >> (8 * i)) & 0xFF));
	}

	public void addLowOrderBytes(int value, int count) {
		update(value, count);
	}

	/** The digest of everything added; the builder starts over afterwards. */
	public byte[] digest() {
		return md5.digest();
	}
}
