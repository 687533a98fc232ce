package com.solvalio.font.embed;

import java.nio.charset.Charset;

/**
 * Singleton implementation of the MacRomanEncoding scheme (the Mac OS Roman character set).
 */
public class ByteDecoder extends CharEncoding {
	private static char[] codeTable;
	static {
		codeTable = new char[256];
		byte[] bytes = new byte[256];
		for (int i = 0; i < 256; i++) {
			bytes[i] = (byte) i;
		}
		// Byte i decodes to character i of this string; without the x-MacRoman charset,
		// Charset.forName throws and the class cannot load.
		String decoded = new String(bytes, Charset.forName("x-MacRoman"));
		for (int i = 0; i < 256; i++) {
			codeTable[i] = decoded.charAt(i);
		}
	}

	private static final ByteDecoder instance = new ByteDecoder();

	private ByteDecoder() {
		super(codeTable, null, "MacRomanEncoding");
	}

	public static ByteDecoder getInstance() {
		return instance;
	}

	/** The character of the byte code, e.g. 0x8A gives U+00E4. */
	public char decode(byte code) {
		return mapByte(code);
	}

	/** The character of the byte code held in the low eight bits. */
	public char decode(int code) {
		// e.g. 0x18A decodes as 0x8A.
		return mapByte((byte) code);
	}
}
