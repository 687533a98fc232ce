/*
 * Reads bits most significant first from a byte range, taking only the low seven bits of any byte
 * that follows 0xFF.
 */
package com.solvalio.jpeg2000;

public class BitInputReader
{
	void init (byte[] data, int start, int size)
	{
		this.data = data;
		this.start = start;
		this.position = start;
		this.end = size;
		this.count = 0;

		this.input = 0;
		this.bitCount = 0;
		
	}

	int readBit ()
	{
		if (bitCount == 0) {
			bitCount = 8;

			// count tracks bytes consumed against end; past it input is -1, so every later bit
			// reads as 1.
			if (count == end) {
				input = -1;
			} else {
				// a byte following 0xff carries only 7 bits (bit stuffing)
				if ((input & 0xff) == 0xff) {
					bitCount = 7;
				}
				input = data[position + count];
				count++;
			}
		}
		bitCount--;
		return input >> bitCount & 1;
	}

	byte[] data;
	int start;
	int position;
	int end;
	int count;

	byte input;

	int bitCount;
}
