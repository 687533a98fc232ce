/*
 * Holds an MQ arithmetic coder's registers and the steps that act on them: startDecoding,
 * readNextByte, renormalizeWithFill and decodeBit read bits from buffer, while byteIn,
 * renormalize, decodeMps, decodeLps, putBit, byteAlign, flushDecoder and finishByte write bytes
 * into buffer at position + 1. Both groups share codeRegister, interval, bitCounter and position.
 * Each context is a reference into the static STATE_TABLE that a coding step replaces by the
 * entry's left or right successor. Decoding needs contexts set, for example by
 * setupStandardContexts, and startDecoding before the first decodeBit.
 */
package com.solvalio.jpeg2000;

public class MqDecoder {

	public long codeRegister; // C
	public long interval; // A
	public long bitCounter; // CT
	public int position; // BP
	public int startOffset;
	public int endOffset;

	public static final int CONTEXT_COUNT = 19;
	/**
	 * This class only reassigns slots and never writes to an entry, so slots and decoders can
	 * share entries.
	 */
	public TreeNode2[] contexts = new TreeNode2[CONTEXT_COUNT];
	public byte[] buffer;
	/**
	 * Filled as 47 pairs: entries 2k and 2k + 1 share the first argument and differ only in the 0
	 * or 1 after it; 92 and 93 are their own successors both ways.
	 */
	static TreeNode2[] STATE_TABLE = new TreeNode2[94];
	
	static {
		for (int i = 0; i < 94; ++i) {
			STATE_TABLE[i] = new TreeNode2();
		}

		STATE_TABLE[0].init(0x5601, 0, STATE_TABLE[2], STATE_TABLE[3]);
		STATE_TABLE[1].init(0x5601, 1, STATE_TABLE[3], STATE_TABLE[2]);
		STATE_TABLE[2].init(0x3401, 0, STATE_TABLE[4], STATE_TABLE[12]);
		STATE_TABLE[3].init(0x3401, 1, STATE_TABLE[5], STATE_TABLE[13]);
		STATE_TABLE[4].init(0x1801, 0, STATE_TABLE[6], STATE_TABLE[18]);
		STATE_TABLE[5].init(0x1801, 1, STATE_TABLE[7], STATE_TABLE[19]);
		STATE_TABLE[6].init(0x0AC1, 0, STATE_TABLE[8], STATE_TABLE[24]);
		STATE_TABLE[7].init(0x0AC1, 1, STATE_TABLE[9], STATE_TABLE[25]);
		STATE_TABLE[8].init(0x0521, 0, STATE_TABLE[10], STATE_TABLE[58]);
		STATE_TABLE[9].init(0x0521, 1, STATE_TABLE[11], STATE_TABLE[59]);
		STATE_TABLE[10].init(0x0221, 0, STATE_TABLE[76], STATE_TABLE[66]);
		STATE_TABLE[11].init(0x0221, 1, STATE_TABLE[77], STATE_TABLE[67]);
		STATE_TABLE[12].init(0x5601, 0, STATE_TABLE[14], STATE_TABLE[13]);
		STATE_TABLE[13].init(0x5601, 1, STATE_TABLE[15], STATE_TABLE[12]);
		STATE_TABLE[14].init(0x5401, 0, STATE_TABLE[16], STATE_TABLE[28]);
		STATE_TABLE[15].init(0x5401, 1, STATE_TABLE[17], STATE_TABLE[29]);
		STATE_TABLE[16].init(0x4801, 0, STATE_TABLE[18], STATE_TABLE[28]);
		STATE_TABLE[17].init(0x4801, 1, STATE_TABLE[19], STATE_TABLE[29]);
		STATE_TABLE[18].init(0x3801, 0, STATE_TABLE[20], STATE_TABLE[28]);
		STATE_TABLE[19].init(0x3801, 1, STATE_TABLE[21], STATE_TABLE[29]);
		STATE_TABLE[20].init(0x3001, 0, STATE_TABLE[22], STATE_TABLE[34]);
		STATE_TABLE[21].init(0x3001, 1, STATE_TABLE[23], STATE_TABLE[35]);
		STATE_TABLE[22].init(0x2401, 0, STATE_TABLE[24], STATE_TABLE[36]);
		STATE_TABLE[23].init(0x2401, 1, STATE_TABLE[25], STATE_TABLE[37]);
		STATE_TABLE[24].init(0x1C01, 0, STATE_TABLE[26], STATE_TABLE[40]);
		STATE_TABLE[25].init(0x1C01, 1, STATE_TABLE[27], STATE_TABLE[41]);
		STATE_TABLE[26].init(0x1601, 0, STATE_TABLE[58], STATE_TABLE[42]);
		STATE_TABLE[27].init(0x1601, 1, STATE_TABLE[59], STATE_TABLE[43]);
		STATE_TABLE[28].init(0x5601, 0, STATE_TABLE[30], STATE_TABLE[29]);
		STATE_TABLE[29].init(0x5601, 1, STATE_TABLE[31], STATE_TABLE[28]);
		STATE_TABLE[30].init(0x5401, 0, STATE_TABLE[32], STATE_TABLE[28]);
		STATE_TABLE[31].init(0x5401, 1, STATE_TABLE[33], STATE_TABLE[29]);
		STATE_TABLE[32].init(0x5101, 0, STATE_TABLE[34], STATE_TABLE[30]);
		STATE_TABLE[33].init(0x5101, 1, STATE_TABLE[35], STATE_TABLE[31]);
		STATE_TABLE[34].init(0x4801, 0, STATE_TABLE[36], STATE_TABLE[32]);
		STATE_TABLE[35].init(0x4801, 1, STATE_TABLE[37], STATE_TABLE[33]);
		STATE_TABLE[36].init(0x3801, 0, STATE_TABLE[38], STATE_TABLE[34]);
		STATE_TABLE[37].init(0x3801, 1, STATE_TABLE[39], STATE_TABLE[35]);
		STATE_TABLE[38].init(0x3401, 0, STATE_TABLE[40], STATE_TABLE[36]);
		STATE_TABLE[39].init(0x3401, 1, STATE_TABLE[41], STATE_TABLE[37]);
		STATE_TABLE[40].init(0x3001, 0, STATE_TABLE[42], STATE_TABLE[38]);
		STATE_TABLE[41].init(0x3001, 1, STATE_TABLE[43], STATE_TABLE[39]);
		STATE_TABLE[42].init(0x2801, 0, STATE_TABLE[44], STATE_TABLE[38]);
		STATE_TABLE[43].init(0x2801, 1, STATE_TABLE[45], STATE_TABLE[39]);
		STATE_TABLE[44].init(0x2401, 0, STATE_TABLE[46], STATE_TABLE[40]);
		STATE_TABLE[45].init(0x2401, 1, STATE_TABLE[47], STATE_TABLE[41]);
		STATE_TABLE[46].init(0x2201, 0, STATE_TABLE[48], STATE_TABLE[42]);
		STATE_TABLE[47].init(0x2201, 1, STATE_TABLE[49], STATE_TABLE[43]);
		STATE_TABLE[48].init(0x1C01, 0, STATE_TABLE[50], STATE_TABLE[44]);
		STATE_TABLE[49].init(0x1C01, 1, STATE_TABLE[51], STATE_TABLE[45]);
		STATE_TABLE[50].init(0x1801, 0, STATE_TABLE[52], STATE_TABLE[46]);
		STATE_TABLE[51].init(0x1801, 1, STATE_TABLE[53], STATE_TABLE[47]);
		STATE_TABLE[52].init(0x1601, 0, STATE_TABLE[54], STATE_TABLE[48]);
		STATE_TABLE[53].init(0x1601, 1, STATE_TABLE[55], STATE_TABLE[49]);
		STATE_TABLE[54].init(0x1401, 0, STATE_TABLE[56], STATE_TABLE[50]);
		STATE_TABLE[55].init(0x1401, 1, STATE_TABLE[57], STATE_TABLE[51]);
		STATE_TABLE[56].init(0x1201, 0, STATE_TABLE[58], STATE_TABLE[52]);
		STATE_TABLE[57].init(0x1201, 1, STATE_TABLE[59], STATE_TABLE[53]);
		STATE_TABLE[58].init(0x1101, 0, STATE_TABLE[60], STATE_TABLE[54]);
		STATE_TABLE[59].init(0x1101, 1, STATE_TABLE[61], STATE_TABLE[55]);
		STATE_TABLE[60].init(0x0AC1, 0, STATE_TABLE[62], STATE_TABLE[56]);
		STATE_TABLE[61].init(0x0AC1, 1, STATE_TABLE[63], STATE_TABLE[57]);
		STATE_TABLE[62].init(0x09C1, 0, STATE_TABLE[64], STATE_TABLE[58]);
		STATE_TABLE[63].init(0x09C1, 1, STATE_TABLE[65], STATE_TABLE[59]);
		STATE_TABLE[64].init(0x08A1, 0, STATE_TABLE[66], STATE_TABLE[60]);
		STATE_TABLE[65].init(0x08A1, 1, STATE_TABLE[67], STATE_TABLE[61]);
		STATE_TABLE[66].init(0x0521, 0, STATE_TABLE[68], STATE_TABLE[62]);
		STATE_TABLE[67].init(0x0521, 1, STATE_TABLE[69], STATE_TABLE[63]);
		STATE_TABLE[68].init(0x0441, 0, STATE_TABLE[70], STATE_TABLE[64]);
		STATE_TABLE[69].init(0x0441, 1, STATE_TABLE[71], STATE_TABLE[65]);
		STATE_TABLE[70].init(0x02A1, 0, STATE_TABLE[72], STATE_TABLE[66]);
		STATE_TABLE[71].init(0x02A1, 1, STATE_TABLE[73], STATE_TABLE[67]);
		STATE_TABLE[72].init(0x0221, 0, STATE_TABLE[74], STATE_TABLE[68]);
		STATE_TABLE[73].init(0x0221, 1, STATE_TABLE[75], STATE_TABLE[69]);
		STATE_TABLE[74].init(0x0141, 0, STATE_TABLE[76], STATE_TABLE[70]);
		STATE_TABLE[75].init(0x0141, 1, STATE_TABLE[77], STATE_TABLE[71]);
		STATE_TABLE[76].init(0x0111, 0, STATE_TABLE[78], STATE_TABLE[72]);
		STATE_TABLE[77].init(0x0111, 1, STATE_TABLE[79], STATE_TABLE[73]);
		STATE_TABLE[78].init(0x0085, 0, STATE_TABLE[80], STATE_TABLE[74]);
		STATE_TABLE[79].init(0x0085, 1, STATE_TABLE[81], STATE_TABLE[75]);
		STATE_TABLE[80].init(0x0049, 0, STATE_TABLE[82], STATE_TABLE[76]);
		STATE_TABLE[81].init(0x0049, 1, STATE_TABLE[83], STATE_TABLE[77]);
		STATE_TABLE[82].init(0x0025, 0, STATE_TABLE[84], STATE_TABLE[78]);
		STATE_TABLE[83].init(0x0025, 1, STATE_TABLE[85], STATE_TABLE[79]);
		STATE_TABLE[84].init(0x0015, 0, STATE_TABLE[86], STATE_TABLE[80]);
		STATE_TABLE[85].init(0x0015, 1, STATE_TABLE[87], STATE_TABLE[81]);
		STATE_TABLE[86].init(0x0009, 0, STATE_TABLE[88], STATE_TABLE[82]);
		STATE_TABLE[87].init(0x0009, 1, STATE_TABLE[89], STATE_TABLE[83]);
		STATE_TABLE[88].init(0x0005, 0, STATE_TABLE[90], STATE_TABLE[84]);
		STATE_TABLE[89].init(0x0005, 1, STATE_TABLE[91], STATE_TABLE[85]);
		STATE_TABLE[90].init(0x0001, 0, STATE_TABLE[90], STATE_TABLE[86]);
		STATE_TABLE[91].init(0x0001, 1, STATE_TABLE[91], STATE_TABLE[87]);
		STATE_TABLE[92].init(0x5601, 0, STATE_TABLE[92], STATE_TABLE[92]);
		STATE_TABLE[93].init(0x5601, 1, STATE_TABLE[93], STATE_TABLE[93]);
	}

	/**
	 * After a 0xFF byte only 7 bits (C >> 20) go out and bitCounter becomes 7, else 8 bits (C >>
	 * 19). A set bit 27 is first added into the byte at position; if that makes it 0xFF, the carry
	 * is cleared and the 7-bit path follows.
	 */
	void byteIn() {
		if (buffer[position] == (byte) 0xFF) {
			position += 1;
			buffer[position] = (byte) (codeRegister >> 20);
			codeRegister &= 0x000FFFFF;
			bitCounter = 7;
		} else {
			if ((codeRegister & 0x08000000) == 0) {
				position += 1;
				buffer[position] = (byte) (codeRegister >> 19);
				codeRegister &= 0x0007FFFF;
				bitCounter = 8;
			} else {
				buffer[position] = (byte) ((buffer[position] & 0x000000FF) + 1);
				if (buffer[position] == (byte) 0xFF) {
					codeRegister &= 0x07FFFFFF;
					position += 1;
					buffer[position] = (byte) (codeRegister >> 20);
					codeRegister &= 0x000FFFFF;
					bitCounter = 7;
				} else {
					position += 1;
					buffer[position] = (byte) (codeRegister >> 19);
					codeRegister &= 0x0007FFFF;
					bitCounter = 8;
				}
			}
		}
	}

	/**
	 * Emits a byte each time bitCounter reaches 0; interval must be nonzero on entry.
	 */
	void renormalize() {
		do {
			interval <<= 1;
			codeRegister <<= 1;
			bitCounter -= 1;
			if (bitCounter == 0) {
				byteIn();
			}
		} while ((interval & 0x00008000) == 0);
	}

	/**
	 * If interval keeps bit 15 only codeRegister rises by the value; otherwise interval becomes
	 * the value when below it, else codeRegister rises, and the context moves to left.
	 */
	void decodeMps(int contextIndex) {
		interval -= contexts[contextIndex].value;
		if ((interval & 0x00008000) == 0) {
			if (interval < contexts[contextIndex].value) {
				interval = contexts[contextIndex].value;
			} else {
				codeRegister += contexts[contextIndex].value;
			}
			contexts[contextIndex] = contexts[contextIndex].left;
			renormalize();
		} else {
			codeRegister += contexts[contextIndex].value;
		}
	}

	/**
	 * Reverse choice of decodeMps; the context always moves to right.
	 */
	void decodeLps(int contextIndex) {
		interval -= contexts[contextIndex].value;
		if (interval < contexts[contextIndex].value) {
			codeRegister += contexts[contextIndex].value;
		} else {
			interval = contexts[contextIndex].value;
		}
		contexts[contextIndex] = contexts[contextIndex].right;
		renormalize();
	}

	/* Set the low bits of the code register, backing off if that reaches C + A */
	void adjustInterval() {
		// For C = 0x10000 and A = 0x8000, tempC is 0x18000 and the OR gives 0x1FFFF, which reaches
		// it, so the result is 0x17FFF.
		long tempC = codeRegister + interval;
		codeRegister |= 0x00000000ffff;
		if (codeRegister >= tempC) {
			codeRegister -= 0x8000;
		}
	}

	/* Perform MPS exchange when interval is below probability estimate */
	int mpsExchange(final int contextIndex) {
		// From entry 0 (0x5601) with interval 0x8000, decodeBit leaves 0x29FF, below 0x5601, so 1
		// - depth is returned and the context moves to right.
		int result;
		if (interval < contexts[contextIndex].value) {
			result = 1 - contexts[contextIndex].depth;
			contexts[contextIndex] = contexts[contextIndex].right;
		} else {
			result = contexts[contextIndex].depth;
			contexts[contextIndex] = contexts[contextIndex].left;
		}
		return result;
	}

	/* Perform LPS exchange, unless interval is below probability estimate */
	int lpsExchange(final int contextIndex) {
		// interval becomes the value either way; only the returned bit and successor follow the
		// comparison.
		int result;
		if (interval < contexts[contextIndex].value) {
			interval = contexts[contextIndex].value;
			result = contexts[contextIndex].depth;
			contexts[contextIndex] = contexts[contextIndex].left;
		} else {
			interval = contexts[contextIndex].value;
			result = 1 - contexts[contextIndex].depth;
			contexts[contextIndex] = contexts[contextIndex].right;
		}
		return result;
	}

	/* Read the next byte into the code register, filling with 0xFF past the end */
	void readNextByte() {
		int tmp;

		// At endOffset, or just before it, 0xFF is fed; position never moves past endOffset.
		if (position != endOffset) {
			int nextByte;
			if (position + 1 != endOffset) {
				if (position + 1 >= buffer.length)
					System.out.println();
				nextByte = buffer[position + 1] & 0x000000FF;
			} else {
				nextByte = 0x000000FF;
			}
			// A byte above 0x8F after 0xFF is not consumed, so later calls keep feeding 0xFF00; a
			// lower one adds only 7 bits.
			if (buffer[position] == (byte) 0xFF) {
				if (nextByte > 0x8F) {
					codeRegister += 0x0000FF00;
					bitCounter = 8;
				} else {
					position += 1;
					tmp = nextByte << 9;
					codeRegister += tmp;
					bitCounter = 7;
				}
			} else {
				position += 1;
				tmp = nextByte << 8;

				codeRegister += tmp;
				bitCounter = 8;
			}
		} else {
			codeRegister += 0x0000FF00;
			bitCounter = 8;
		}
	}

	/* Renormalize the decoder, reading bytes as the bit counter runs out */
	void renormalizeWithFill() {
		// Unlike renormalize, the byte is fetched before the shift, once bitCounter is already 0.
		do {
			if (bitCounter == 0) {
				readNextByte();
			}
			interval <<= 1;
			codeRegister <<= 1;
			bitCounter -= 1;
		} while (interval < 0x8000);
	}

	/* Get number of bytes consumed during decoding */
	int bytesConsumed() {
		return (position - startOffset);
	}

	/* Initialize MQ decoder with buffer and start offset */
	void initDecoder(byte[] buf, int offset) {
		interval = 0x8000;
		codeRegister = 0x0000;
		// buffer[offset - 1] is read, so offset must be at least 1; bytesConsumed then starts at
		// -1.
		position = offset - 1;
		buffer = buf;
		bitCounter = 12;
		if (buffer[position] == (byte) 0xFF) {
			bitCounter = 13;
		}
		startOffset = offset;
	}

	/* Code a bit in the given context, updating its state */
	void updateContext(final int bit, final int contextIndex) {
		if (contexts[contextIndex].depth == bit) {
			decodeMps(contextIndex);
		} else {
			decodeLps(contextIndex);
		}
	}

	/* Flush MQ decoder at end of stream */
	void flushDecoder() {
		// A trailing 0xFF stays at position; any other last byte leaves position one past it.
		adjustInterval();
		codeRegister <<= bitCounter;
		byteIn();
		codeRegister <<= bitCounter;
		byteIn();
		if (buffer[position] != (byte) 0xFF) {
			position += 1;
		}

	}

	/* Reset the code register and bit counter */
	void resetBits() {
		codeRegister = 0;
		bitCounter = 8;
	}

	/* Output single bit to decoder buffer */
	void putBit(int bit) {
		// Bits fill MSB first; after a 0xFF byte the next takes 7 bits, keeping its top bit 0.
		bitCounter -= 1;
		codeRegister += bit << bitCounter;
		if (bitCounter == 0) {
			position += 1;
			buffer[position] = (byte) codeRegister;
			bitCounter = 8;
			if (buffer[position] == (byte) 0xFF) {
				bitCounter = 7;
			}
			codeRegister = 0;
		}
	}

	/* Align decoder to byte boundary */
	int byteAlign(MqDecoder mqDecoder) {
		// Works on the argument, not this instance, and returns 1. Free bits get 0, 1, 0, ... from
		// the top: bitCounter 3 adds 0 << 2, 1 << 1 and 0 << 0, that is 2.
		byte fillerBit;
		if (mqDecoder.bitCounter != 0) {
			fillerBit = 0;
			while (mqDecoder.bitCounter > 0) {
				mqDecoder.bitCounter -= 1;
				mqDecoder.codeRegister += fillerBit << mqDecoder.bitCounter;
				fillerBit = (byte) ((fillerBit + 1) & 0x01);
			}
			mqDecoder.position += 1;
			mqDecoder.buffer[mqDecoder.position] = (byte) mqDecoder.codeRegister;
			mqDecoder.bitCounter = 8;
			mqDecoder.codeRegister = 0;
		}
		return 1;
	}

	/* Setup standard context probabilities for JPEG2000 */
	void setupStandardContexts() {
		// Entry index is stateIndex + 2 * mpsValue, so context 18 gets entry 92, 17 gets 6 and 0
		// gets 8; the other 16 stay on entry 0.
		resetContexts();
		setContextState(18, 0, 46);
		setContextState(17, 0, 3);
		setContextState(0, 0, 4);
	}

	/* Reinitialize MQ decoder with current state */
	void reinitialize() {
		interval = 0x8000;
		codeRegister = 0x00000000;
		bitCounter = 12;
		position = position - 1;
		if (buffer[position] == (byte) 0xFF) {
			bitCounter = 13;
		}
	}

	/* Terminate the segment, pushing out the remaining bits */
	void finishByte() {
		// remaining starts at 12 - bitCounter and drops by the 7 or 8 byteIn leaves; bitCounter 8
		// gives 4, so one byte goes out.
		for (int remaining = (int) (11 - bitCounter + 1); remaining > 0; remaining -= (int) bitCounter) {
			codeRegister <<= bitCounter;
			bitCounter = 0;
			byteIn();
		}
		if (buffer[position] != (byte) 0xFF) {
			byteIn();
		}
	}

	/* Code the bits 1, 0, 1, 0 in context 18 */
	void primeUniformContext() {
		int i;
		for (i = 1; i < 5; i++) {
			updateContext(i % 2, 18);
		}
	}

	/* Start MQ decoding with initial byte processing */
	public void startDecoding(byte[] buf, int offset, int size) {
		// Only bytes offset to offset + size - 1 are read. The first byte sits in bits 16 to 23
		// (0xFF when size is 0), readNextByte adds the next, and the shift by 7 leaves bitCounter
		// 1, or 0 after a 7-bit byte.
		startOffset = offset;
		endOffset = offset + size;
		position = offset;
		buffer = buf;
		if (size == 0) {
			codeRegister = (0x000000ff << 16);
		} else {
			codeRegister = ((buffer[position] & 0x000000ff) << 16);
		}
		readNextByte();
		codeRegister <<= 7;
		bitCounter -= 7;
		interval = 0x00008000;
	}

	/* Decode a single bit using specified context */
	public int decodeBit(final int contextIndex) {
		// The upper half of codeRegister is compared with the value before subtraction; below it
		// lpsExchange decides, otherwise depth is returned unless interval lost bit 15, when
		// mpsExchange decides.
		int decodedBit = 0;

		interval -= contexts[contextIndex].value;

		if ((codeRegister >> 16) < contexts[contextIndex].value) {
			decodedBit = lpsExchange(contextIndex);
			renormalizeWithFill();
		} else {
			codeRegister -= contexts[contextIndex].value << 16;
			if ((interval & 0x00008000) == 0) {
				decodedBit = mpsExchange(contextIndex);
				renormalizeWithFill();
			} else {
				decodedBit = contexts[contextIndex].depth;
			}
		}
		return decodedBit;
	}

	/* Reset all contexts to default state (index 0) */
	void resetContexts() {
		int i;
		for (i = 0; i < CONTEXT_COUNT; i++) {
			contexts[i] = STATE_TABLE[0];
		}
	}

	/* Point a context at an entry of the state table */
	void setContextState(final int contextIndex, final int stateIndex, final int mpsValue) {
		contexts[contextIndex] = STATE_TABLE[(stateIndex + (mpsValue << 1))];
	}

}
