/*
 * Implements the RC4 stream cipher: the public constructor runs the key schedule over a 256-byte
 * permutation, and each transform call XORs input with the next keystream bytes while advancing
 * shared state, so encrypting and decrypting need the same calls in the same order.
 */
package com.solvalio.util;

public class RC4Cipher implements Cloneable {
	private byte[] sbox = new byte[256];
	private short index = 0;
	private short swapIndex = 0;

	/**
	 * Used by clone: copies the permutation but restarts both counters at zero.
	 */
	private RC4Cipher(byte[] sbox) {
		this.sbox = (byte[]) sbox.clone();
		this.index = 0;
		this.swapIndex = 0;
	}
	

	public RC4Cipher(byte[] key, int offset, int len) {
		this.index = 0;
		this.swapIndex = 0;

		for (int i = 0; i < 256; ++i) {
			this.sbox[i] = (byte) i;
		}

		for (int i = 0; i < 256; ++i) {
			byte tmp = this.sbox[i];
			// Here index walks the key, wrapping after len bytes; with len 8 it reads key[offset]
			// through key[offset+7] repeatedly.
			this.swapIndex = (short) ((short) (key[offset + index] + tmp) + this.swapIndex & 0xFF);
			this.sbox[i] = this.sbox[this.swapIndex];
			this.sbox[this.swapIndex] = tmp;
			if (len <= ++index) {
				index = 0;
			}
		}

		this.index = 0;
		this.swapIndex = 0;
	}

	public synchronized void transform(byte[] src, int srcOffset, byte[] dst,
			int dstOffset, int len) {
		byte tmp;
		byte tmp2;

		while (len-- > 0) {
			this.index = (short) (this.index + 1 & 0xFF);
			tmp = this.sbox[this.index];
			this.swapIndex = (short) (tmp + this.swapIndex & 0xFF);
			this.sbox[this.index] = tmp2 = this.sbox[this.swapIndex];
			this.sbox[this.swapIndex] = tmp;
			// Each source byte is read before its destination slot is written, so crypt may work
			// in place, as LicenseValidator does.
			dst[dstOffset++] = (byte) (src[srcOffset++] ^ this.sbox[(short) (tmp + tmp2) & 0xFF]);
		}
	}

	public void crypt(byte[] source, byte[] dest) {
		transform(source, 0, dest, 0, source.length);
	}

	public void crypt(byte[] source, byte[] dest, int len) {
		transform(source, 0, dest, 0, len);
	}

	@Override
	public Object clone() {
		return new RC4Cipher(this.sbox);
	}

}
