package com.solvalio.font.embed;

import java.nio.charset.Charset;

/**
 * Singleton implementation of the WinAnsiEncoding scheme: Windows code page 1252, with every
 * unused code from 0x7F up mapped to the bullet, as PDF defines it.
 */
public class ZapfDingbatsEncoding extends CharEncoding {
	private static char[] codeTable;
	static {
		codeTable = new char[256];
		byte[] bytes = new byte[256];
		for (int i = 0; i < 256; i++) {
			bytes[i] = (byte) i;
		}
		String decoded = new String(bytes, Charset.forName("windows-1252"));
		for (int i = 0; i < 256; i++) {
			char c = decoded.charAt(i);
			// From 0x7F up, codes the charset leaves undefined (U+FFFD), C1 controls and DEL all
			// become U+2022, e.g. 0x81. Codes below 0x7F keep the charset's character.
			if (i >= 0x7F && (c == '\uFFFD' || (c >= 0x80 && c <= 0x9F) || c == 0x7F)) {
				c = '\u2022';
			}
			codeTable[i] = c;
		}
	}

	/**
	 * Created after the static block, so codeTable is filled before the constructor hands it to
	 * the superclass.
	 */
	private static final ZapfDingbatsEncoding instance = new ZapfDingbatsEncoding();

	private ZapfDingbatsEncoding() {
		super(codeTable, null, "WinAnsiEncoding");
	}

	public static ZapfDingbatsEncoding getInstance() {
		return instance;
	}

	/** The character of the byte code. */
	public char toChar(byte code) {
		return mapByte(code);
	}
}
