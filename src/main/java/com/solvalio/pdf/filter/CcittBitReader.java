/*
 * Supplies CCITT fax data bit by bit from a stream, most significant bit first, passing bytes
 * through CcittFaxFilter.BIT_REVERSE when encoding is 2. Bytes already read stay in a 16-slot ring
 * buffer, so rewindBits can step back and advanceByte replays them before reading more. A slot
 * holding -1 marks end of data.
 */
package com.solvalio.pdf.filter;

import com.solvalio.pdf.PDFException;

import java.io.IOException;
import java.io.InputStream;

public class CcittBitReader implements BitSource {
	private InputStream source;
	private int[] buffer;
	private int readPos;
	private int writePos;
	private int bitPos;
	private int encoding;
	private boolean byteAlign;
	
	public CcittBitReader(InputStream source, int encoding, boolean byteAlign) throws PDFException {
		this.source = source;
		this.encoding = encoding;
		this.byteAlign = byteAlign;
		
		// Ring buffer of bytes already read, so bits can be rewound
		buffer = new int[16];
		readPos = 0;
		writePos = 0;
		bitPos = 0;
		
		try {
			// The first byte is read eagerly so buffer[readPos] always holds the current byte.
			buffer[readPos] = this.source.read();
		} catch (IOException e) {
			throw new PDFException("Error reading CCITTT compressed data: " + e.getMessage(), e);
		}
	}
	
	private void advanceByte() throws PDFException {
		// readPos behind writePos means bytes were rewound, so it moves forward through them
		// instead of reading.
		if (writePos != readPos) {
			readPos = (readPos + 1) % buffer.length;
		} else {
			try {
				readPos = writePos = (readPos + 1) % buffer.length;
				buffer[readPos] = source.read();
			} catch (IOException e) {
				throw new PDFException("Error reading CCITTT compressed data: " + e.getMessage(), e);
			}
		}
	}
	
	@Override
	public void alignToByte() throws PDFException {
		if (bitPos != 0) {
			advanceByte();
			bitPos = 0;
		}
	}
	
	/**
	 * Consumes zero bits until a one bit has been consumed, then returns true, or returns false
	 * once data ends.
	 */
	@Override
	public boolean readBit() throws PDFException {
		while (true) {
			if (buffer[readPos] == -1) {
				return false;
			}
			int bit = (buffer[readPos] >> 7 - bitPos) & 0x01;
			bitPos++;
			if (bitPos == 8) {
				advanceByte();
				bitPos = 0;
			}
			if (bit == 1) {
				return true;
			}
		}
	}
	
	@Override
	public int readBits(int length) throws PDFException {
		int result = 0;
		int remain;
		int value;
		
		// Example: bitPos 5, length 6 takes the 3 bits left in this byte, then the top 3 of the
		// next, leaving bitPos 3.
		while (buffer[readPos] != -1) {
			value = buffer[readPos];
			
			if (encoding == 2) {
				value = CcittFaxFilter.BIT_REVERSE[value];
			}
			
			remain = 8 - bitPos;
			
			if (remain > length) {
				result = (result << length) | ((value & CcittFaxFilter.LOW_MASKS[remain]) >>> (remain - length));
				bitPos += length;
				return result;
			} else if (remain == length) {
				result = (result << length) | (value & CcittFaxFilter.LOW_MASKS[remain]);
				advanceByte();
				bitPos = 0;
				return result;
			}
			
			result = (result << remain) | (value & CcittFaxFilter.LOW_MASKS[remain]);
			length -= remain;
			advanceByte();
			bitPos = 0;
		}
		
		// Past end of data the missing low bits read as zero and bitPos still advances by them.
		if (length > 0) {
			result <<= length;
			bitPos += length;
		}
		return result;				
	}
	
	@Override
	public int skipToEol() throws PDFException {
		while (true) {
			if (buffer[readPos] == -1) {
				throw new PDFException("Unable to find EOL code.");
			}
			
			// Slides a 12-bit window one bit at a time until it equals 1, i.e. eleven zeros then a
			// one; end of data throws.
			int bits = readBits(12);
			while (bits != 1) {
				if (buffer[readPos] == -1) {
					throw new PDFException("Unable to find EOL code.");
				}
				bits = ((bits & 2047) << 1) | (readBits(1) & 0x01);
			}
			
			if (bits == 1) {
				break;
			}
		}
		
		// Without byte alignment the bit after the EOL code is also read and returned.
		if (!byteAlign) {
			return readBits(1);
		}
		return 1;
	}
	
	// Steps the read position back over bits already read; the ring buffer limits how far.
	@Override
	public void rewindBits(int length) {
		// Example: bitPos 3, rewinding 5 moves back one byte to bitPos 6; rewinding 20 first steps
		// back 2 bytes, then 4 bits.
		if (length > 8) {
			readPos -= length / 8;
			readPos = (readPos + buffer.length) % buffer.length;
			length = length % 8;
		}
		
		int newBitOffset = bitPos - length;
		if (newBitOffset < 0) {
			readPos = (readPos - 1 + buffer.length) % buffer.length;
			bitPos = 8 + newBitOffset;
		} else {
			bitPos = newBitOffset;
		}
	}
	
}
