package com.solvalio.pdf.filter;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfDictionary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The CCITTFaxDecode filter: Group 3 one-dimensional (K = 0), Group 3 mixed (K > 0)
 * and Group 4 (K < 0) coded bilevel images. The result holds one row of packed
 * pixels per image line, each row starting on a byte; with BlackIs1 false (the
 * default) black pixels are 0 bits.
 */
public class CcittFaxFilter {

	/** Each byte with its bits in reverse order (for data stored least significant bit first). */
	public static final int[] BIT_REVERSE = new int[256];

	/** LOW_MASKS[n] has the n low bits set. */
	public static final int[] LOW_MASKS = { 0x00, 0x01, 0x03, 0x07, 0x0F, 0x1F, 0x3F, 0x7F, 0xFF };

	static {
		// For example, 0x01 becomes 0x80 and 0x03 becomes 0xC0.
		for (int i = 0; i < 256; i++) {
			int r = 0;
			for (int b = 0; b < 8; b++)
				if ((i & (1 << b)) != 0)
					r |= 1 << (7 - b);
			BIT_REVERSE[i] = r;
		}
	}

	private static final String[] WHITE_TERMINATING = { "00110101", "000111", "0111", "1000", "1011", "1100",
			"1110", "1111", "10011", "10100", "00111", "01000", "001000", "000011", "110100", "110101", "101010",
			"101011", "0100111", "0001100", "0001000", "0010111", "0000011", "0000100", "0101000", "0101011",
			"0010011", "0100100", "0011000", "00000010", "00000011", "00011010", "00011011", "00010010",
			"00010011", "00010100", "00010101", "00010110", "00010111", "00101000", "00101001", "00101010",
			"00101011", "00101100", "00101101", "00000100", "00000101", "00001010", "00001011", "01010010",
			"01010011", "01010100", "01010101", "00100100", "00100101", "01011000", "01011001", "01011010",
			"01011011", "01001010", "01001011", "00110010", "00110011", "00110100" };

	private static final String[] WHITE_MAKEUP = { "11011", "10010", "010111", "0110111", "00110110",
			"00110111", "01100100", "01100101", "01101000", "01100111", "011001100", "011001101", "011010010",
			"011010011", "011010100", "011010101", "011010110", "011010111", "011011000", "011011001",
			"011011010", "011011011", "010011000", "010011001", "010011010", "011000", "010011011" };

	private static final String[] BLACK_TERMINATING = { "0000110111", "010", "11", "10", "011", "0011", "0010",
			"00011", "000101", "000100", "0000100", "0000101", "0000111", "00000100", "00000111", "000011000",
			"0000010111", "0000011000", "0000001000", "00001100111", "00001101000", "00001101100", "00000110111",
			"00000101000", "00000010111", "00000011000", "000011001010", "000011001011", "000011001100",
			"000011001101", "000001101000", "000001101001", "000001101010", "000001101011", "000011010010",
			"000011010011", "000011010100", "000011010101", "000011010110", "000011010111", "000001101100",
			"000001101101", "000011011010", "000011011011", "000001010100", "000001010101", "000001010110",
			"000001010111", "000001100100", "000001100101", "000001010010", "000001010011", "000000100100",
			"000000110111", "000000111000", "000000100111", "000000101000", "000001011000", "000001011001",
			"000000101011", "000000101100", "000001011010", "000001100110", "000001100111" };

	private static final String[] BLACK_MAKEUP = { "0000001111", "000011001000", "000011001001", "000001011011",
			"000000110011", "000000110100", "000000110101", "0000001101100", "0000001101101", "0000001001010",
			"0000001001011", "0000001001100", "0000001001101", "0000001110010", "0000001110011", "0000001110100",
			"0000001110101", "0000001110110", "0000001110111", "0000001010010", "0000001010011", "0000001010100",
			"0000001010101", "0000001011010", "0000001011011", "0000001100100", "0000001100101" };

	/** Make-up codes for runs of 1792 to 2560, the same for both colours. */
	private static final String[] EXTENDED_MAKEUP = { "00000001000", "00000001100", "00000001101",
			"000000010010", "000000010011", "000000010100", "000000010101", "000000010110", "000000010111",
			"000000011100", "000000011101", "000000011110", "000000011111" };

	/** Maps (length << 16 | code) to the run length. */
	private static final Map<Integer, Integer> WHITE_CODES = new HashMap<Integer, Integer>();
	private static final Map<Integer, Integer> BLACK_CODES = new HashMap<Integer, Integer>();

	static {
		// Keys combine the code length with the code value, so codes with the same value but
		// different lengths, such as "0111" and "00111", stay distinct.
		for (int i = 0; i < 64; i++) {
			put(WHITE_CODES, WHITE_TERMINATING[i], i);
			put(BLACK_CODES, BLACK_TERMINATING[i], i);
		}
		// Make-up index i stands for a run of 64 * (i + 1): index 0 is 64 and index 26 is 1728.
		for (int i = 0; i < 27; i++) {
			put(WHITE_CODES, WHITE_MAKEUP[i], 64 * (i + 1));
			put(BLACK_CODES, BLACK_MAKEUP[i], 64 * (i + 1));
		}
		// Both colours share the extended codes, so they go in both maps; the last one is 1792 +
		// 64 * 12 = 2560.
		for (int i = 0; i < EXTENDED_MAKEUP.length; i++) {
			put(WHITE_CODES, EXTENDED_MAKEUP[i], 1792 + 64 * i);
			put(BLACK_CODES, EXTENDED_MAKEUP[i], 1792 + 64 * i);
		}
	}

	private static void put(Map<Integer, Integer> map, String code, int run) {
		// For example, "0111" becomes (4 << 16) | 7.
		map.put((code.length() << 16) | Integer.parseInt(code, 2), run);
	}

	private static final int EOL = 1; // 000000000001

	// two-dimensional mode codes
	private static final int MODE_PASS = 0;
	private static final int MODE_HORIZONTAL = 1;
	private static final int MODE_V0 = 2;
	private static final int MODE_VR1 = 3, MODE_VR2 = 4, MODE_VR3 = 5;
	private static final int MODE_VL1 = 6, MODE_VL2 = 7, MODE_VL3 = 8;
	private static final int MODE_EOL = 9;

	private CcittFaxFilter() {
	}

	/** A stream of the decoded rows. */
	public static InputStream createInputStream(InputStream data, PdfDictionary decodeParams, int width, int height) throws PDFException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = data.read(buf)) > 0)
				bos.write(buf, 0, n);
		} catch (IOException e) {
			throw new PDFException("Error reading CCITT compressed data: " + e.getMessage(), e);
		}
		return new ByteArrayInputStream(decode(bos.toByteArray(), decodeParams, width, height));
	}

	/**
	 * Decodes the data. Columns and Rows come from the decode parameters, else from
	 * width and height. Decoding stops at the end of the data, at an end-of-block code
	 * or at a code it cannot read; the rows decoded so far are returned.
	 */
	public static byte[] decode(byte[] data, PdfDictionary decodeParams, int width, int height) throws PDFException {
		return decode(new ByteArrayInputStream(data), decodeParams, width, height);
	}

	/**
	 * Decodes from a stream, reading only as many bytes as the coded image needs (plus
	 * the one byte the bit reader looks ahead).
	 */
	public static byte[] decode(InputStream data, PdfDictionary decodeParams, int width, int height) throws PDFException {
		int k = 0;
		int columns = width > 0 ? width : 1728;
		int rows = height;
		boolean byteAlign = false;
		boolean blackIs1 = false;
		if (decodeParams != null) {
			k = StringUtil.toInt(decodeParams.getResolved("K"), 0);
			columns = StringUtil.toInt(decodeParams.getResolved("Columns"), columns);
			rows = StringUtil.toInt(decodeParams.getResolved("Rows"), rows);
			byteAlign = StringUtil.toBoolean(decodeParams.getResolved("EncodedByteAlign"), false);
			blackIs1 = StringUtil.toBoolean(decodeParams.getResolved("BlackIs1"), false);
		}
		// A Columns of zero or less from the parameters falls back to the 1728 default.
		if (columns <= 0)
			columns = 1728;

		Decoder d = new Decoder(new CcittBitReader(data, 0, byteAlign), columns, k, byteAlign);
		// Rows are padded to whole bytes: 1728 columns give 216 bytes and 10 columns give 2.
		int rowBytes = (columns + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream(rowBytes * Math.max(1, rows));
		byte[] row = new byte[rowBytes];
		int decoded = 0;
		// A Rows of zero or less means the count is unknown, and decoding runs until the data
		// ends.
		while (rows <= 0 || decoded < rows) {
			int[] changes = d.decodeLine();
			if (changes == null)
				break;
			fillRow(row, changes, d.changeCount, columns, blackIs1);
			out.write(row, 0, rowBytes);
			decoded++;
		}
		return out.toByteArray();
	}

	/** Writes one row: white everywhere, black between each pair of changing elements. */
	private static void fillRow(byte[] row, int[] changes, int count, int columns, boolean blackIs1) {
		// Each row starts all white, which leaves the padding bits after the last column white.
		java.util.Arrays.fill(row, blackIs1 ? (byte) 0 : (byte) 0xFF);
		for (int i = 0; i + 1 <= count; i += 2) {
			int start = changes[i];
			// An odd count means the last black run reaches the right edge.
			int end = i + 1 < count ? changes[i + 1] : columns;
			end = Math.min(end, columns);
			for (int x = Math.max(0, start); x < end; x++) {
				int mask = 0x80 >> (x & 7);
				if (blackIs1)
					row[x >> 3] |= mask;
				else
					row[x >> 3] &= ~mask;
			}
		}
	}

	/** Decodes lines into changing elements: even entries start black, odd entries start white. */
	private static class Decoder {
		private final BitSource bits;
		private final int columns;
		private final int k;
		private final boolean byteAlign;
		private int[] ref;
		private int refCount;
		private int[] cur;
		int changeCount;
		private boolean ended;

		Decoder(BitSource bits, int columns, int k, boolean byteAlign) {
			this.bits = bits;
			this.columns = columns;
			this.k = k;
			this.byteAlign = byteAlign;
			// addChange stops at the array length, so a damaged line cannot write past it. With
			// refCount 0, the line above the first row counts as all white.
			ref = new int[columns + 4];
			cur = new int[columns + 4];
			refCount = 0;
		}

		/**
		 * Reads an EOL if one comes next (fill zeros before it are skipped). Returns 1 if
		 * an EOL was read, 0 if not, -1 at the end of the data.
		 */
		private int readOptionalEol() throws PDFException {
			// Anything other than EOL or all zeros is the start of line data, so the 12 bits are
			// put back.
			int b = bits.readBits(12);
			if (b == EOL)
				return 1;
			if (b != 0) {
				bits.rewindBits(12);
				return 0;
			}
			// fill bits: zeros up to a 1
			for (int i = 0; i < 64; i++) {
				if (bits.readBits(1) == 1)
					return 1;
			}
			return -1;
		}

		/** The next line's changing elements, or null at the end of the data. */
		int[] decodeLine() throws PDFException {
			if (ended)
				return null;
			if (byteAlign)
				bits.alignToByte();
			// With K < 0 every line is two-dimensional and no EOL is looked for. With K = 0 every
			// line is one-dimensional. With K > 0 a tag bit follows the optional EOL, and 0 means
			// two-dimensional.
			boolean twoD = k < 0;
			if (k >= 0) {
				int eol = readOptionalEol();
				if (eol < 0)
					return end();
				if (eol == 1) {
					// a second EOL right away ends the page (RTC)
					int next = readOptionalEol();
					if (next < 0)
						return end();
					if (next == 1)
						return end();
				}
				if (k > 0)
					twoD = bits.readBits(1) == 0;
			}
			boolean ok = twoD ? decode2D() : decode1D();
			if (!ok)
				return end();
			// the decoded line is the reference for the next one
			int[] t = ref;
			ref = cur;
			cur = t;
			refCount = changeCount;
			return ref;
		}

		private int[] end() {
			ended = true;
			return null;
		}

		private void addChange(int pos) {
			if (changeCount < cur.length)
				cur[changeCount++] = pos;
		}

		private boolean decode1D() throws PDFException {
			changeCount = 0;
			int a0 = 0;
			boolean white = true;
			while (a0 < columns) {
				int run = readRun(white);
				// At an unreadable code the partial line is kept if anything was decoded;
				// otherwise decoding ends.
				if (run < 0)
					return changeCount > 0 || a0 > 0;
				a0 += run;
				// A run that reaches the right edge records no change at columns.
				if (a0 >= columns)
					break;
				addChange(a0);
				white = !white;
			}
			return true;
		}

		private boolean decode2D() throws PDFException {
			changeCount = 0;
			// a0 starts at -1, so a change at column 0 on the reference line can still be b1;
			// horizontal mode clamps the start to 0.
			int a0 = -1;
			boolean white = true;
			while (a0 < columns) {
				int mode = readMode();
				if (mode < 0 || mode == MODE_EOL)
					return false;
				int b1 = findB1(a0, white);
				// b2 is the change after b1 on the reference line, or the right edge when there is
				// none.
				int b2 = b1 < columns ? nextRef(b1) : columns;
				switch (mode) {
				case MODE_PASS:
					// Pass mode moves a0 past the reference run without recording a change or
					// switching colour.
					a0 = b2;
					break;
				case MODE_HORIZONTAL: {
					int run1 = readRun(white);
					int run2 = readRun(!white);
					if (run1 < 0 || run2 < 0)
						return false;
					int start = Math.max(a0, 0);
					// The two runs are the current colour and then the opposite one, so the colour
					// is unchanged afterwards.
					int a1 = Math.min(start + run1, columns);
					int a2 = Math.min(a1 + run2, columns);
					addChange(a1);
					if (a1 < columns)
						addChange(a2);
					a0 = a2;
					break;
				}
				default: {
					int delta = mode == MODE_V0 ? 0 : mode == MODE_VR1 ? 1 : mode == MODE_VR2 ? 2 : mode == MODE_VR3 ? 3
							: mode == MODE_VL1 ? -1 : mode == MODE_VL2 ? -2 : -3;
					int a1 = b1 + delta;
					// A vertical code that would land left of a0 means damaged data; the line is
					// dropped and decoding ends.
					if (a1 < 0 || a1 < a0)
						return false;
					a1 = Math.min(a1, columns);
					addChange(a1);
					a0 = a1;
					white = !white;
				}
				}
			}
			// drop a trailing change at the right edge
			while (changeCount > 0 && cur[changeCount - 1] >= columns)
				changeCount--;
			return true;
		}

		/**
		 * The first changing element on the reference line to the right of a0 whose colour
		 * is opposite to the current colour.
		 */
		private int findB1(int a0, boolean white) {
			// Changes to black sit at even indices, so the search for white's opposite colour
			// starts at 0, and at 1 for black.
			for (int i = white ? 0 : 1; i < refCount; i += 2) {
				if (ref[i] > a0)
					return ref[i];
			}
			return columns;
		}

		private int nextRef(int b1) {
			for (int i = 0; i < refCount; i++) {
				// b1 is always taken from ref or equals columns, and columns is never stored, so
				// the lookup falls back to the right edge.
				if (ref[i] == b1)
					return i + 1 < refCount ? ref[i + 1] : columns;
			}
			return columns;
		}

		private int readMode() throws PDFException {
			// Mode codes are read bit by bit, shortest first, following the bit patterns given in
			// the comments.
			if (bits.readBits(1) == 1)
				return MODE_V0;
			int b = bits.readBits(2); // 0xx
			if (b == 1)
				return MODE_HORIZONTAL; // 001
			if (b == 3)
				return MODE_VR1; // 011
			if (b == 2)
				return MODE_VL1; // 010
			if (bits.readBits(1) == 1)
				return MODE_PASS; // 0001
			b = bits.readBits(2); // 0000xx
			if (b == 3)
				return MODE_VR2; // 000011
			if (b == 2)
				return MODE_VL2; // 000010
			if (b == 1)
				return bits.readBits(1) == 1 ? MODE_VR3 : MODE_VL3; // 0000011 or 0000010
			// 000000...: extension or EOL
			if (bits.readBits(1) == 1)
				return -1; // 0000001xxx: extension codes are not supported
			if (bits.readBits(5) == 1)
				return MODE_EOL; // 000000000001
			return -1;
		}

		/** One run of the given colour (make-up codes summed); -1 for a code that cannot be read. */
		private int readRun(boolean white) throws PDFException {
			Map<Integer, Integer> table = white ? WHITE_CODES : BLACK_CODES;
			int total = 0;
			while (true) {
				int code = 0;
				int len = 0;
				Integer run = null;
				// The longest code in the tables has 13 bits, so no match within 13 bits means the
				// code is unreadable.
				while (len < 13) {
					code = (code << 1) | bits.readBits(1);
					len++;
					run = table.get((len << 16) | code);
					if (run != null)
						break;
				}
				if (run == null)
					return -1;
				total += run;
				// A run of 64 or more is a make-up code, and another code follows: white make-up
				// 128 and terminating 3 give 131.
				if (run < 64)
					return total;
			}
		}
	}
}
