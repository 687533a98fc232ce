/*
 * Decodes hex-digit text into bytes, either block by block through fillBuffer, which the base
 * stream calls as it is read, or all at once through decode. Both paths share hexValue, which
 * returns -1 for anything that is not a hex digit so white space and other characters are skipped.
 */
package com.solvalio.pdf.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The ASCIIHexDecode filter: pairs of hex digits, white space ignored, ended by '>'.
 * An odd last digit counts as followed by 0.
 */
public class AsciiHexFilter extends DecodingInputStream {

	public AsciiHexFilter(InputStream in) {
		super(in);
	}

	private static int hexValue(int c) {
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'a' && c <= 'f')
			return c - 'a' + 10;
		if (c >= 'A' && c <= 'F')
			return c - 'A' + 10;
		return -1;
	}

	private boolean done;

	@Override
	protected int fillBuffer(byte[] buf) throws IOException {
		// done stays set once '>' or the end of the input is met, so later calls return -1.
		if (done)
			return -1;
		int n = 0;
		int high = -1;
		// The loop only stops on a full buffer right after writing a pair, so high is -1 then and
		// the odd-digit write below never overruns buf.
		while (n < buf.length) {
			int c = input.read();
			if (c == -1 || c == '>') {
				done = true;
				break;
			}
			int v = hexValue(c);
			if (v < 0)
				continue;
			if (high < 0)
				high = v;
			else {
				buf[n++] = (byte) ((high << 4) | v);
				high = -1;
			}
		}
		if (high >= 0)
			buf[n++] = (byte) (high << 4);
		return n;
	}

	/** The decoded bytes. */
	public static byte[] decode(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 1);
		int high = -1;
		for (byte b : data) {
			int c = b & 0xFF;
			if (c == '>')
				break;
			int v = hexValue(c);
			if (v < 0)
				continue;
			if (high < 0)
				high = v;
			else {
				out.write((high << 4) | v);
				high = -1;
			}
		}
		if (high >= 0)
			out.write(high << 4);
		return out.toByteArray();
	}
}
