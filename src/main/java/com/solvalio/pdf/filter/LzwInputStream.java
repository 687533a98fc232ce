/*
 * Streams LZW decoding from an input stream with the same table logic as LzwDecoder, reading code
 * bytes on demand. Each decodeNext call expands one code into outBuffer. readInto copies as much
 * as fits into the caller's buffer and keeps the rest pending, and later calls drain it before
 * another code is decoded. That order matters because decodeNext reuses outBuffer, and the case of
 * a code not yet in the table reads the previous output from it. Instances are built only through
 * createDecoder.
 */
package com.solvalio.pdf.filter;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;

import java.io.IOException;
import java.io.InputStream;

public class LzwInputStream extends DecodingInputStream {
	
	private LzwEntry[]	entries = new LzwEntry[4097];
	private int			earlyChange = 1;
	private int			bitBuffer;
	private int			bitCount;
	private int			nextCode;
	private int			codeSize;
	private int			firstChar;
	private int			prevCode;
	private int			outLength;
	/**
	 * Start of the not-yet-returned bytes in outBuffer while pendingCount is positive.
	 */
	private int			outOffset = -1;
	private byte[]		outBuffer = new byte[4097];
	/**
	 * Set once codes run out, so later reads return -1 without touching the source.
	 */
	private boolean		eof = false;
	private boolean		justCleared;
	
	private int			pendingCount = 0;
	
	private LzwInputStream(InputStream in, PdfDictionary decodeParms) throws PDFException {
		super(in);
		
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new LzwEntry();
		}
		
		this.earlyChange = 1;
		
		if (decodeParms != null && decodeParms.getResolved("EarlyChange") != null) {
			earlyChange = StringUtil.toInt(decodeParms.getResolved("EarlyChange"));
		}
		
		bitCount = 0;
		resetTable();
	}
	
	/**
	 * Wraps the source input stream with an LZW decoder
	 * 
	 * @param in The source input stream
	 * 
	 * @param decodeParms Optional decodeParms dictionary
	 * @return An LZW and optional predictor decoder
	 * @throws PDFException
	 */
	public static InputStream createDecoder(InputStream in, PdfDictionary decodeParms) throws PDFException {
		LzwInputStream lzwIn = new LzwInputStream(in, decodeParms);
		// Any DecodeParms dictionary adds a PredictorInputStream, whatever its Predictor value.
		if (decodeParms != null) {
			return new PredictorInputStream(lzwIn, decodeParms);
		}
		return lzwIn;
	}
	
	@Override
	protected int readInto(byte[] buf) throws IOException {
		if (eof) {
			return -1;
		}
		
		// Example: a 300-byte expansion read into a 128-byte buffer returns 128, 128, then 44
		// before the next code is decoded.
		if (pendingCount > 0) {
			int n = Math.min(buf.length, pendingCount);
			System.arraycopy(outBuffer, outOffset, buf, 0, n);
			
			pendingCount -= n;
			outOffset += n;
			return n;
		}
		
		if (!decodeNext()) {
			eof = true;
			return -1;
		}
		
		int n = Math.min(buf.length, outLength);
		System.arraycopy(outBuffer, 0, buf, 0, n);
		
		pendingCount = outLength - n;
		outOffset = n;
		
		return n;
	}
	
	private boolean decodeNext() throws IOException {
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
		
		// A full table must be followed by a clear code.
		if (nextCode >= 4097) {
			throw new IOException("Bad LZW stream - expected clear-table code");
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
			throw new IOException("Bad LZW stream - unexpected code");
		}
		
		firstChar = outBuffer[0];
		
		if (justCleared) {
			justCleared = false;
		} else {
			entries[nextCode].length = tmpLength;
			entries[nextCode].prefix = prevCode;
			entries[nextCode].suffix = firstChar;
			++nextCode;
			// With earlyChange 1 the width grows when nextCode reaches 511, 1023 and 2047.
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

	private int readCode() throws IOException {
		int dig;
		
		// Only the low bitCount bits of bitBuffer matter; higher bits are masked off when the code
		// is extracted.
		while (bitCount < codeSize) {
			if ((dig = in.read()) == -1) {
				return -1;
			}
			bitBuffer = (bitBuffer << 8) | (dig & 0xff);
			bitCount += 8;
		}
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
