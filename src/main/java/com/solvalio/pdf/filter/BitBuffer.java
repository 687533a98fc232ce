/*
 * Reads and writes bit fields at any bit position in a byte array, counting bits from the most
 * significant bit of the first byte; PredictorDecoder uses it to undo TIFF prediction in place.
 */
package com.solvalio.pdf.filter;

public class BitBuffer {
	private byte[] data;
	private static int[] lowMasks = { 0x01, 0x03, 0x07, 0x0F, 0x1F, 0x3F,
			0x7F, 0xFF };
	private static int[] highMasks = { 0xFE, 0xFC, 0xF8, 0xF0, 0xE0, 0xC0, 0x80, 0x00 };
	private static int[] lowClearMasks = { 0x7F, 0x3F, 0x1F, 0x0F, 0x07, 0x03,
			0x01, 0x00 };

	public BitBuffer(byte[] data) {
		this.data = data;
	}

	/**
	 * offset is one-based, hence offset - 1 indexing. Example: pos 5, length 6 gives (byte0 &
	 * 0x07) << 3 | (byte1 >> 5).
	 */
	public int readBits(int pos, int length) {
		int offset = pos / 8 + 1;
		int hOffset = pos % 8;
		int lOffset = 8 - hOffset;
		int old;

		if (lOffset >= length) {
			old = ((data[offset - 1] >> lOffset - length & lowMasks[length - 1]));
		} else {
			// Take the remaining low bits of the first byte
			old = (data[offset - 1] & lowMasks[lOffset - 1]);
			length -= lOffset;

			offset++;

			for (; length >= 8; length -= 8) {
				old = (old << 8) + (data[offset - 1] & 0xFF);
				offset++;
			}
			if (length > 0) {
				old = (old << length)
						+ (data[offset - 1] >> 8 - length & lowMasks[length - 1]);
			}
		}
		return old;
	}

	/**
	 * Only the low length bits of value are stored. Bits outside the field are kept: highMasks
	 * keeps those above it in the first byte, and lowClearMasks keeps those below it in the last.
	 */
	public void writeBits(int pos, int length, int value) {
		int offset = pos / 8 + 1;
		int hOffset = pos % 8;
		int lOffset = 8 - hOffset;

		if (lOffset < length) {
			int h = length - lOffset;
			data[offset - 1] &= highMasks[lOffset - 1];
			data[offset - 1] |= value >> h & lowMasks[lOffset - 1];
			length -= lOffset;

			offset++;

			for (; length >= 8; length -= 8) {
				data[offset - 1] = (byte) (value >> length - 8 & 0xFF);
				offset++;
			}

			if (length > 0) {
				data[offset - 1] &= lowClearMasks[length - 1];
				data[offset - 1] |= (value & lowMasks[length - 1]) << 8 - length;
			}

		} else {
			int h = 8 - hOffset - length;
			int mask = ~(lowMasks[length - 1] << h);
			data[offset - 1] &= mask;
			data[offset - 1] |= (value & lowMasks[length - 1]) << h;
		}
	}
}
