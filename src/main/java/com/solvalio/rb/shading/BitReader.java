/*
 * Reads unsigned bit fields of any width, most significant bit first, from a byte array, advancing
 * a cursor shared by successive calls.
 */
package com.solvalio.rb.shading;

public class BitReader {
	private byte[] data;
	private int bitPosition;
	private int[] MASKS = new int[] {0x01, 0x03, 0x07, 0x0F, 0x1F, 0x3F, 0x7F, 0xFF};
	
	public BitReader(byte[] data) {
		this.data = data;
		this.bitPosition = 0;
	}
	
	/**
	 * Returns -1 and leaves the cursor unmoved when fewer bits remain than requested.
	 */
	public long readBits(int bits) {
		if (bits > data.length * 8 - bitPosition) {
			// Paranoia. Should not be needed.
			return -1;
		}
		
		long val = 0;
		int byte_offset = bitPosition / 8;
		int remaining_bits = 8 - (bitPosition % 8);
		// Easy situation, the bits are all in the same byte.
		if (remaining_bits >= bits) {
			// Example: at bitPosition 3 reading 4 bits, remaining_bits is 5, so the byte is
			// shifted right by 1 and masked with 0x0F; the mask also drops sign extension.
			val = (data[byte_offset] >> (remaining_bits - bits)) & MASKS[bits-1];
			bitPosition += bits;
		} else {
			// Spanning case, e.g. bitPosition 6 reading 12 bits: 2 low bits of this byte, 8 from
			// the next, then the top 2 bits of the third.
			val = data[byte_offset] & MASKS[remaining_bits-1];
			int bitsLeft = bits - remaining_bits;
			
			byte_offset++;
			
			while (bitsLeft >= 8) {
				val = (val << 8) + (data[byte_offset] & 0xFF);
				byte_offset++;
				bitsLeft -= 8;
			}
			if (bitsLeft > 0) {
				val = (val << bitsLeft) + ((data[byte_offset] >> (8-bitsLeft)) & MASKS[bitsLeft-1]);
			}			
			bitPosition += bits;
		}		
		
		return val;
	}
	
	public int remainingBits() {
		return data.length * 8 - bitPosition;
	}
}
