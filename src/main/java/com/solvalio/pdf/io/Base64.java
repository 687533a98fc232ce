package com.solvalio.pdf.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Base64 encoding (RFC 2045 alphabet). Encoded text may be broken into lines of 76
 * characters; decoding skips characters outside the alphabet.
 */
public class Base64 {

	private Base64() {
	}

	/** The data as Base64 text, in lines of 76 characters when lineBreaks is true. */
	public static String encode(byte[] data, boolean lineBreaks) {
		// The MIME encoder breaks lines at 76 characters with CRLF; the basic encoder writes a
		// single line.
		java.util.Base64.Encoder enc = lineBreaks ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder();
		return enc.encodeToString(data);
	}

	public static String encode(byte[] data) {
		return encode(data, false);
	}

	/** Encodes everything read from in and writes the text to out. */
	public static void encode(InputStream in, Writer out, boolean lineBreaks) throws IOException {
		out.write(encode(readAll(in), lineBreaks));
	}

	public static void encode(InputStream in, OutputStream out, boolean lineBreaks) throws IOException {
		// Base64 text is pure ASCII, so this charset maps each character to one byte.
		byte[] text = encode(readAll(in), lineBreaks).getBytes("US-ASCII");
		out.write(text);
	}

	/** The decoded bytes; line breaks and other characters outside the alphabet are skipped. */
	public static byte[] decode(byte[] text) {
		ByteArrayOutputStream clean = new ByteArrayOutputStream(text.length);
		for (byte b : text) {
			int c = b & 0xFF;
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/')
				clean.write(c);
		}
		byte[] chars = clean.toByteArray();
		// padding is restored from the length
		int pad = (4 - chars.length % 4) % 4;
		// A single leftover character cannot hold a whole byte, so it is dropped instead of
		// padded.
		if (pad == 3)
			chars = java.util.Arrays.copyOf(chars, chars.length - 1);
		else if (pad > 0) {
			byte[] p = java.util.Arrays.copyOf(chars, chars.length + pad);
			for (int i = chars.length; i < p.length; i++)
				p[i] = '=';
			chars = p;
		}
		return java.util.Base64.getDecoder().decode(chars);
	}

	public static byte[] decode(String text) {
		// ISO-8859-1 maps each char below 256 to one byte, so the alphabet filter sees the text
		// byte for byte.
		return decode(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
