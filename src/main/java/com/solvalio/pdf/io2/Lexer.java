/*
 * Classifies PDF bytes as regular, whitespace or delimiter through one shared 256-entry table, and
 * reads past whitespace and comments to the next meaningful byte of a stream. readNextToken does
 * that reading, and nextChar and skipCommentsAndWhitespace forward to it. It reports a %%EOF
 * comment with its own code, EOF_FOUND, so callers can tell it apart from the real stream end,
 * NO_VALUE.
 */
package com.solvalio.pdf.io2;

import java.io.IOException;
import java.io.InputStream;

public class Lexer {
	public static final int NO_VALUE = -1;
	public static final String EOF_MARKER = "%%EOF"; //$NON-NLS-1$
	public static final int EOF_FOUND = -2;

	// Character classes: 0 regular, 1 whitespace, 2 delimiter
	public static int[] CHAR_TYPES = new int[256];

	static {
		// NUL counts as whitespace. Entries that are not set stay 0, which means regular.
		CHAR_TYPES[0] = 1;
		CHAR_TYPES['\t'] = 1;
		CHAR_TYPES['\n'] = 1;
		CHAR_TYPES['\f'] = 1;
		CHAR_TYPES['\r'] = 1;
		CHAR_TYPES[' '] = 1;
		CHAR_TYPES['%'] = 2;
		CHAR_TYPES['('] = 2;
		CHAR_TYPES[')'] = 2;
		CHAR_TYPES['/'] = 2;
		CHAR_TYPES['<'] = 2;
		CHAR_TYPES['>'] = 2;
		CHAR_TYPES['['] = 2;
		CHAR_TYPES[']'] = 2;
		CHAR_TYPES['{'] = 2;
		CHAR_TYPES['}'] = 2;
	}

	/** Other names of CHAR_TYPES (the same table). */
	public static final int[] CHAR_TYPE = CHAR_TYPES;
	/**
	 * All three names hold one mutable array, so a write through any of them changes the classes
	 * every caller sees.
	 */
	public static final int[] charTypes = CHAR_TYPES;

	public Lexer() {

	}

	public static boolean isWhitespace(char b) {
		// A char above 255 lies outside the table and throws ArrayIndexOutOfBoundsException.
		if (CHAR_TYPES[b] == 1) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isWhitespaceByte(byte b) {
		// Masking maps negative bytes to their unsigned index: (byte) 0xA0 is -96 and looks up
		// entry 160.
		if (CHAR_TYPES[b & 0xFF] == 1) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isWhitespace(byte b) {
		return isWhitespaceByte(b);
	}

	public static boolean isTokenSeparator(byte b) {
		return isDelimiterOrWhitespace(b);
	}

	public static boolean isHexDigit(int c) {
		return hexValue(c) >= 0;
	}

	/** The value of a hex digit, or -1 for another character. */
	public static int hexValue(int c) {
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'a' && c <= 'f')
			return c - 'a' + 10;
		if (c >= 'A' && c <= 'F')
			return c - 'A' + 10;
		return -1;
	}

	/** Other names of readNextToken. */
	public static int nextChar(InputStream in) throws IOException {
		return readNextToken(in);
	}

	public static int skipCommentsAndWhitespace(InputStream in) throws IOException {
		return readNextToken(in);
	}

	public static boolean isDelimiterOrWhitespace(byte b) {
		// Whitespace (1) and delimiters (2) both count, so only regular bytes give false.
		if (CHAR_TYPES[b & 0xFF] != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Skips whitespace and comments and returns the next byte, NO_VALUE at the
	 * end of the stream or EOF_FOUND when a %%EOF comment is read.
	 */
	public static int readNextToken(InputStream bsource) throws IOException {
		int n;

		while ((n = bsource.read()) != NO_VALUE) {
			if (n == '%') {
				// Starts at 1 because the '%' just read already matches EOF_MARKER[0]. For "%%EOF"
				// the count goes 2, 3, 4, 5, reaches the marker's length and returns EOF_FOUND.
				int matching = 1;

				do {
					n = bsource.read();

					if (matching != NO_VALUE && EOF_MARKER.charAt(matching) == n) {
						matching++;

						if (matching == EOF_MARKER.length()) {
							return EOF_FOUND;
						}
					} else {
						// After the first mismatch the comment is treated as ordinary and the rest
						// of it is skipped to the line end. The NO_VALUE check above keeps charAt
						// from being called with -1.
						matching = NO_VALUE;
					}
				} while (n != '\r' && n != '\n' && n != NO_VALUE);

				// The comment ran to the end of the stream.
				if (n == NO_VALUE)
					return NO_VALUE;
			} else {
				// read() gives 0 to 255 here, so the index is in range. Whitespace is skipped;
				// delimiters and regular bytes are returned.
				if (CHAR_TYPES[n] != 1) {
					return n;
				}
			}
		}

		return NO_VALUE;
	}
}
