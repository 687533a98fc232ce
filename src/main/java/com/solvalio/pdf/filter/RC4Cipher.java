/*
 * Implements the RC4 stream cipher. The constructor runs the key schedule over 256 state bytes.
 * Each process call continues the same keystream, so encrypting and decrypting are one operation,
 * and calls must follow the data order.
 */
package com.solvalio.pdf.filter;

/**
 * Utility class that performs RC4 encrypt/decrypt encryption.
 */
public class RC4Cipher implements Cloneable {

	private byte state[] = new byte[256];
	private short i = 0, j = 0;

	public RC4Cipher(byte key[], int k_start, int k_len) {
		int i1;

		for (int i2 = 0; i2 < 256; i2++)
			state[i2] = (byte) i2;

		for (int i2 = 0; i2 < 256; i2++) {
			i1 = state[i2];
			// Key bytes repeat over k_len. Masking with 255 keeps j a valid state index even
			// though bytes are signed.
			j = (short) ((key[k_start + i] + i1) + j & 255);
			state[i2] = state[j];
			state[j] = (byte) i1;

			if (k_len <= ++i)
				i = 0;
		}
		i = 0;
		j = 0;
	}

	public synchronized void process(byte src[], int s_start, byte dst[], int d_start, int len) {
		while (len-- > 0) {
			i = (short) (i + 1 & 255);
			int state_value1 = state[i];
			short state_value2 = (short) (state_value1 + j);
			j = (short) (state_value2 & 255);
			int i1 = state[j];
			state[i] = (byte) i1;
			state[j] = (byte) state_value1;
			
			int stv2 = state_value1 + i1;
			stv2 = stv2 & 0xff;

			dst[d_start++] = (byte) (src[s_start++] ^ state[stv2]);
		}
	}

	public void process(byte src[], byte dst[]) {
		process(src, 0, dst, 0, src.length);
	}

	public void process(byte src[], byte dst[], int len) {
		process(src, 0, dst, 0, len);
	}
}
