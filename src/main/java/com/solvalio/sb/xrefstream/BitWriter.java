package com.solvalio.sb.xrefstream;

import com.solvalio.pdf.io.ContentWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * This class provide a mechanism for specifying values in bit lengths which aren't
 * byte aligned.
 * 
 * Values whose bit-lengths aren't byte-aligned are pending full-writing until complete bytes
 * have been collected by the writer. Pending data is kept in the pending field
 * and is written out as a partial byte when flushTo is called.
 * 
 *
 */

class BitWriter {

	/** Final output */
	private ByteArrayOutputStream out;

	/** Bits collected in the current byte which aren't yet tranferred to out */
	private int pending;

	/** The number of bits still unused as placeholders for pending bits in 'pending'*/
	private int freeBits;

	BitWriter() {
		out = new ByteArrayOutputStream();
		pending = 0;
		freeBits = 8;
		// The invariant is that pending holds the bits already filled, from the top down, with
		// freeBits low bits still empty.
		assert isValid();
	}
	

	void writeByte(int data) {
		// Only the low 8 bits are written. Anything higher is dropped.
		int insert = data & 0xFF; // get the last 8 bits
		
		if (freeBits == 8) {
			out.write(insert);
		} else {
			int pocketBits = freeBits;
			// pull out the first 'freeBits' bits
			pending |= insert >> 8 - pocketBits;
			out.write(pending);
			
			// shift the rest into position
			pending = (insert << pocketBits) & 0xFF;
		}
		assert isValid();
	}


	/**
	 * @param numOfBits [0..64]
	 */
	void writeBits(long value, int numOfBits) {
		// A width of 0 writes nothing, which is how empty columns produce no bits.
		if (numOfBits > 64 || numOfBits < 0) {
			throw new IllegalArgumentException("numOfBits should be from 0 to 64: numOfBits = " + numOfBits);
		}
		int rest = numOfBits;

		rest = writeWholeBytes(value, rest);

		if (rest > 0) {
			writePartial(value, rest);
		}
		assert isValid();
	}
	


	/**
	 * Write the collected bytes and any partial byte to the stream,
	 * without closing it.
	 */
	void flushTo(OutputStream stream) throws IOException {
		out.writeTo(stream);

		if (hasPartialByte()) {
			// The partial byte is written with its low bits set to zero, and pending is not
			// cleared. Flushing twice writes it again.
			stream.write(pending);
		}
	}
	
	
	/**
	 * @return true if the last byte wasn't completed
	 */
	private boolean hasPartialByte() {
		if (freeBits < 8) {
			return true;
		}
		return false;
	}

	

	

	

	// ---- Invariant --------------

	/**
	 * 1 <= freeBits <= 8
	 * maskOfBits(freeBits) & pending == 0
	 * pending >> 8 == 0
	 */
	private boolean isValid() {
		if (freeBits > 8 || freeBits < 1) {
			return false;
		}
		long accessMask = maskOfBits(freeBits);
		/*
		 * the lowest freeBits bits of pending must still be unused
		 */
		if ((pending & accessMask) != 0) {
			return false;
		}

		// pending >> 8 should be 0
		if ((pending & ~(0xFF)) != 0) {
			return false;
		}

		return true;
	}

	/**
	 * writeWholeBytes writes all possible whole bytes of the value to out and
	 * returns the number of remaining bits.
	 * 
	 * @param numOfBits - full bit length of value
	 * @return rest
	 */
	private int writeWholeBytes(long value, int numOfBits) {
		int rest = numOfBits;
		assert isValid();
		
		// This puts 0xFF under the top whole byte of the value. For 12 bits the mask is 0xFF0,
		// with 4 bits left over. When numOfBits is under 8 the loop never runs.
		long bitMask = -0x100000000000000l >>> (64 - numOfBits);
		while (rest >= 8) {
			rest -= 8;
			assert 255 == (bitMask >>> rest);
			writeByte((int)((value & bitMask) >>> rest));
			bitMask >>>= 8;
		}

		assert isValid();
		return rest;
	}

	/**
	 * Pre-condition: invariant true.
	 * Write the lowest rest bits of <code>value</code> to out.
	 * If the free bits are not enough, only part of the value is flushed into out
	 * and the remaining bits are kept pending.
	 * 
	 * @param value value 
	 * @param rest  0 < rest < 8
	 */
	private void writePartial(long value, int rest) {
		assert (rest < 8 && rest > 0);
		long accessMask = maskOfBits(rest);
		long toWrite = value & accessMask;

		// When freeBits equals rest, move is 0 and freeBits goes back to 8 with pending empty.
		// That keeps the invariant of at least 1 free bit.
		if (freeBits <= rest) {
			int move = rest - freeBits;
			
			// complete the pending byte with the most significant bits
			pending |= toWrite >>> move;
			out.write(pending);

			freeBits = 8 - move;
			// For rest 5 and freeBits 2, the top 2 bits complete the byte and the low 3 bits are
			// kept at the top of the new pending byte.
			pending = (int)(toWrite << freeBits) & 0xFF;
		} else {
			freeBits -= rest;
			pending |= toWrite << freeBits;
		}
	}
	
	/**
	 * Creates mask of bits for the lowest toCopy bits 
	 * @param toCopy [0..8]
	 * @return mask of bits from 0 to toCopy - 1
	 */
	private static long maskOfBits(int toCopy) {
		assert toCopy <= 8 && toCopy >= 0 : toCopy;
		long mask = 0;
		while (toCopy-- > 0) {
			mask <<= 1;
			mask |= 1;
		}
		return mask;
	}
	
	// ---- Static Helpers -----------------------

	/**
	 * @param min - The smallest possible value being represented
	 * @param max - The biggest possible being represented
	 * @return the number of bits needed to store the range of values [min..max]
	 */
	static int bitsForRange(long min, long max) {
		if (max < min) {
			throw new IllegalArgumentException("max < min");
		}
		return bitsRequired(max - min);
	}

	/** Get the smallest number of bits needed to express a positive long value */
	static int bitsRequired(long val) {
		if (val < 0) {
			throw new IllegalArgumentException("val < 0");
		}
		
		int bits = 0;
		long range = 1;
		// Returns the smallest b with 2^b - 1 >= val, so 0 gives 0, 1 gives 1 and 255 gives 8.
		while (range - 1 < val) {
			range <<= 1;
			bits++;
		}
		return bits;
	}
	
	
	static void selfTest(String[] args) {
		final byte[] arr1 = {
			(byte) 0xFF,
			(byte) 0x0F,
			(byte) 0xF0,
			(byte) 0x01,
			(byte) 0x10,
			(byte) 0x20,
			(byte) 0x33,
			(byte) 0x70};

		BitWriter bitW = new BitWriter();

		bitW.writeByte(0xff);
		bitW.writeBits(267387152L, 32);
		bitW.writeBits(0b00, 2);
		bitW.writeBits(0b1110, 2);
		bitW.writeBits(0b0, 1);
		bitW.writeBits(51L, 11);
		bitW.writeBits(0b0000111, 4);

		ByteArrayOutputStream outS = new ByteArrayOutputStream();
		ContentWriter writer = new ContentWriter(outS);
		try {
			bitW.flushTo(writer);
			writer.flush();
			if (!Arrays.equals(arr1, outS.toByteArray())) {
				// Only a mismatch is reported. Printing the arrays shows their identity, not their
				// contents.
				System.out.println("Test: " + arr1 + "\n" + "Result: " + outS.toByteArray());
			}
		} catch (IOException ignoredException) {
			ignoredException.printStackTrace();
		}

	}

}
