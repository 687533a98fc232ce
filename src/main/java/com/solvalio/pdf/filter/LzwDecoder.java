/*
 * Decodes LZW data held in memory, then applies PredictorDecoder when DecodeParms gives a
 * Predictor other than 1. decode resets the bit reader and table, then calls decodeNext
 * repeatedly. Each call reads one code through readCode, expands it into outBuffer and extends the
 * table, and its output is appended. Decoding stops at code 257, at the end of input or on an
 * error. Codes 0-255 are literal bytes and 256 clears the table.
 */
package com.solvalio.pdf.filter;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;

import java.io.ByteArrayOutputStream;

public class LzwDecoder {
	
	/**
	 * Each entry stores its string as length, prefix code and last byte.
	 */
	private LzwEntry[]	entries = new LzwEntry[4097];
	private int			earlyChange;
	private byte[]		input;
	private int			inputPos;
	private int			bitBuffer;
	private int			bitCount;
	private int			nextCode;
	private int			codeSize;
	private int			firstChar;
	private int			prevCode;
	private int			outLength;
	private boolean		justCleared;
	private byte[]		outBuffer = new byte[4097];
	
	public LzwDecoder() {
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new LzwEntry();
		}
	}
	
	public byte[] decode(byte[] input, PdfDictionary decodeParms) throws PDFException {
		this.input = input;
		
		earlyChange = 1;
		
		if (decodeParms != null) {
			if (decodeParms.getResolved("EarlyChange") != null) {
				earlyChange = StringUtil.toInt(decodeParms.getResolved("EarlyChange"));
			}
		}
		
		bitCount = 0;
		inputPos = 0;
		resetTable();
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		while (decodeNext()) {
			stream.write(outBuffer, 0, outLength);
		}
		
		byte[] result = stream.toByteArray();
		
		if (decodeParms != null && decodeParms.getResolved("Predictor") != null && StringUtil.toInt(decodeParms.getResolved("Predictor")) != 1) {
			return new PredictorDecoder().decode(result, decodeParms);
		}

		return result;
	}
	
	private boolean decodeNext() throws PDFException {
		int code;
		
		while (true) {
			if ((code = readCode()) == -1 || code == 257) {
				return false;
			}
			if (code == 256) {
				resetTable();
			} else {
				break;
			}
		}
		
		if (nextCode >= 4097) {
			throw new PDFException("Bad LZW stream - expected clear-table code");
		}
		
		int tmpLength = outLength + 1;
		if (code < 256) {
			outBuffer[0] = (byte)code;
			outLength = 1;
		} else if (code < nextCode) {
			outLength = entries[code].length;
			int tmpCode = code;
			for (int i = outLength - 1; i > 0; --i) {
				outBuffer[i] = (byte)entries[tmpCode].suffix;
				tmpCode = entries[tmpCode].prefix;
			}
			outBuffer[0] = (byte)tmpCode;
		} else if (code == nextCode) {
			outBuffer[outLength] = (byte)firstChar;
			++outLength;
		} else {
			throw new PDFException("Bad LZW stream - unexpected code");
		}
		
		firstChar = outBuffer[0];
		
		// The first code after a clear adds no entry, since there is no previous string.
		if (justCleared) {
			justCleared = false;
		} else {
			// The new entry is the previous string, with its old length plus one, extended by the
			// first byte of this output.
			entries[nextCode].length = tmpLength;
			entries[nextCode].prefix = prevCode;
			entries[nextCode].suffix = firstChar;
			++nextCode;
			// With earlyChange 1 the width grows one code early: nextCode reaching 511 gives
			// 10-bit codes; with 0 it happens at 512.
			if (nextCode + earlyChange == 512) {
				codeSize = 10;
			} else if (nextCode + earlyChange == 1024) {
				codeSize = 11;
			} else if (nextCode + earlyChange == 2048) {
				codeSize = 12;
			}
		}
		
		prevCode = code;
		return true;		
	}
	
	private void resetTable() {
		nextCode = 258;
		codeSize = 9;
		outLength = 0;
		justCleared = true;
	}
	
	private int readCode() {
		int dig;
		
		while (bitCount < codeSize) {
			if (inputPos >= input.length) {
				return -1;
			}
			dig = input[inputPos++] & 0xff;
			bitBuffer = (bitBuffer << 8) | dig;
			bitCount += 8;
		}
		// Codes are taken most significant bit first; leftover bits too few for a code at end of
		// input are dropped.
		int code = (bitBuffer >> (bitCount - codeSize)) & ((1 << codeSize) - 1);
		bitCount -= codeSize;
		
		return code;
	}

	private static class LzwEntry {
		public int	length;
		public int	prefix;
		public int	suffix;
		
		public LzwEntry() {
		}
	}
}
