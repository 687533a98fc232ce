/*
 * Arithmetic-codes binary decisions, each under a context number, into a byte array. Each context
 * keeps a state index and its more probable symbol; encode takes the MPS or LPS path, which
 * shrinks interval a, adds to register c and renormalises, while byteOut moves finished bits from
 * c into held byte b. finish closes the code after the last encode.
 */
package com.solvalio.jbig2.encoder;

import java.io.ByteArrayOutputStream;

/**
 * The MQ arithmetic coder of JBIG2 (ITU-T T.88 annex E), encoding side.
 */
class MqEncoder {
	/**
	 * Probability state tables by state index: the Qe estimate, the next state after an MPS, the
	 * next state after an LPS, and whether an LPS swaps the MPS.
	 */
	private static final int[] QE = { 0x5601, 0x3401, 0x1801, 0x0AC1, 0x0521, 0x0221, 0x5601, 0x5401, 0x4801, 0x3801,
			0x3001, 0x2401, 0x1C01, 0x1601, 0x5601, 0x5401, 0x5101, 0x4801, 0x3801, 0x3401, 0x3001, 0x2801, 0x2401,
			0x2201, 0x1C01, 0x1801, 0x1601, 0x1401, 0x1201, 0x1101, 0x0AC1, 0x09C1, 0x08A1, 0x0521, 0x0441, 0x02A1,
			0x0221, 0x0141, 0x0111, 0x0085, 0x0049, 0x0025, 0x0015, 0x0009, 0x0005, 0x0001, 0x5601 };
	private static final int[] NMPS = { 1, 2, 3, 4, 5, 38, 7, 8, 9, 10, 11, 12, 13, 29, 15, 16, 17, 18, 19, 20, 21, 22, 23,
			24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 45, 46 };
	private static final int[] NLPS = { 1, 6, 9, 12, 29, 33, 6, 14, 14, 14, 17, 18, 20, 21, 14, 14, 15, 16, 17, 18, 19, 19,
			20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 46 };
	private static final int[] SWITCH = { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private final byte[] index;
	private final byte[] mps;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * a stays at or above 0x8000 after each coded decision; ct counts the shifts left before the
	 * next byte leaves c.
	 */
	private int a = 0x8000;
	private int c = 0;
	private int ct = 12;
	private int b;
	/** False while b is the byte before the first output byte, which is never written. */
	private boolean started;

	MqEncoder(int contexts) {
		index = new byte[contexts];
		mps = new byte[contexts];
	}

	void encode(int cx, int d) {
		if (d == mps[cx])
			codeMps(cx);
		else
			codeLps(cx);
	}

	private void codeMps(int cx) {
		int qe = QE[index[cx]];
		a -= qe;
		// Example in state 0: a of 0x8000 minus 0x5601 leaves 0x29FF, which is below qe, so a
		// becomes 0x5601 and one shift gives 0xAC02.
		if ((a & 0x8000) == 0) {
			if (a < qe)
				a = qe;
			else
				c += qe;
			index[cx] = (byte) NMPS[index[cx]];
			renorm();
		} else {
			c += qe;
		}
	}

	private void codeLps(int cx) {
		int i = index[cx];
		int qe = QE[i];
		a -= qe;
		if (a < qe)
			c += qe;
		else
			a = qe;
		if (SWITCH[i] == 1)
			mps[cx] = (byte) (1 - mps[cx]);
		index[cx] = (byte) NLPS[i];
		renorm();
	}

	private void renorm() {
		do {
			a <<= 1;
			c <<= 1;
			ct--;
			if (ct == 0)
				byteOut();
		} while ((a & 0x8000) == 0);
	}

	private void next(int value) {
		if (started)
			out.write(b);
		started = true;
		b = value & 0xFF;
	}

	private void byteOut() {
		if (b == 0xFF) {
			next(c >>> 20);
			c &= 0xFFFFF;
			ct = 7;
		} else if (c < 0x8000000) {
			next(c >>> 19);
			c &= 0x7FFFF;
			ct = 8;
		} else {
			b++;
			if (b == 0xFF) {
				c &= 0x7FFFFFF;
				next(c >>> 20);
				c &= 0xFFFFF;
				ct = 7;
			} else {
				next(c >>> 19);
				c &= 0x7FFFF;
				ct = 8;
			}
		}
	}

	/** Ends the code (FLUSH with the 0xFF 0xAC end marker) and returns all bytes. */
	byte[] finish() {
		int tempC = c + a;
		c |= 0xFFFF;
		if (c >= tempC)
			c -= 0x8000;
		c <<= ct;
		byteOut();
		c <<= ct;
		byteOut();
		// The code ends with 0xFF 0xAC; a held 0xFF already serves as the first byte of that
		// marker.
		if (b != 0xFF)
			next(0xFF);
		next(0xAC);
		out.write(b);
		return out.toByteArray();
	}
}
