package com.solvalio.font.desc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Splits the PostScript text of a Type 1 font program into tokens. Token types: -1 end of input,
 * 1 string, 2 integer, 3 real, 4 literal name (/Name, given without the slash), 5 executable name
 * or delimiter ({ } [ ] << >>), 256 binary data where text was expected. The byte that ends a
 * token is left in the source, so binary data that follows a token can be read from source().
 */
public class PostScriptLexer {
	public static final int EOF = -1;
	public static final int STRING = 1;
	public static final int INTEGER = 2;
	public static final int REAL = 3;
	public static final int NAME = 4;
	public static final int KEYWORD = 5;
	public static final int BINARY = 256;

	private final Source source;
	private final boolean skipComments;
	private final boolean stopAtBinary;

	/** 0 until the first token is read (the font parsers loop while the type is not EOF). */
	private int type = 0;
	private String text;
	private int intValue;
	private float floatValue;

	/**
	 * @param in the PostScript bytes
	 * @param skipComments whether % comments are skipped (else they end the text like binary data)
	 * @param stopAtBinary whether a byte outside printable ASCII gives a BINARY token
	 */
	public PostScriptLexer(InputStream in, boolean skipComments, boolean stopAtBinary) {
		// An existing Source is reused, so position() counts the same bytes the caller sees.
		this.source = in instanceof Source ? (Source) in : new Source(in);
		this.skipComments = skipComments;
		this.stopAtBinary = stopAtBinary;
	}

	/** Reads the next token. */
	public void advance() throws IOException {
		// Cleared first so an EOF or BINARY token never keeps the previous token's text.
		text = null;
		int c = skipWhitespace();
		if (c == -1) {
			type = EOF;
			return;
		}
		// Whitespace, including NUL and the line ends, is already skipped; any other byte below
		// 0x20 or from 0x7F up is put back for source().
		if (stopAtBinary && (c >= 0x7F || c < 0x20)) {
			source.unread(c);
			type = BINARY;
			return;
		}
		switch (c) {
		case '(':
			type = STRING;
			text = readString();
			return;
		case '<': {
			int d = source.read();
			if (d == '<') {
				keyword("<<");
			} else {
				// Unreading -1 would lower the position without putting a byte back.
				if (d != -1) {
					source.unread(d);
				}
				type = STRING;
				text = readHexString();
			}
			return;
		}
		case '>': {
			int d = source.read();
			if (d != '>' && d != -1) {
				source.unread(d);
			}
			keyword(">>");
			return;
		}
		case '[':
		case ']':
		case '{':
		case '}':
			keyword(String.valueOf((char) c));
			return;
		case '/': {
			type = NAME;
			// The slash is dropped; a delimiter right after it gives an empty name.
			text = readRegular(-1);
			return;
		}
		default:
			text = readRegular(c);
			classify();
		}
	}

	private void keyword(String value) {
		type = KEYWORD;
		text = value;
	}

	private int skipWhitespace() throws IOException {
		while (true) {
			int c = source.read();
			if (c == -1) {
				return -1;
			}
			if (c == '%' && skipComments) {
				while (c != -1 && c != '\n' && c != '\r') {
					c = source.read();
				}
				continue;
			}
			if (!isWhitespace(c)) {
				return c;
			}
		}
	}

	/**
	 * The whitespace or delimiter ending the token is put back for the next token.
	 */
	private String readRegular(int first) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (first != -1) {
			sb.append((char) first);
		}
		while (true) {
			int c = source.read();
			if (c == -1) {
				break;
			}
			if (isWhitespace(c) || isDelimiter(c)) {
				source.unread(c);
				break;
			}
			sb.append((char) c);
		}
		return sb.toString();
	}

	private String readString() throws IOException {
		StringBuilder sb = new StringBuilder();
		// Balanced parentheses inside the string are kept as text; the string ends at the matching
		// ')' or at end of input.
		int depth = 1;
		while (true) {
			int c = source.read();
			if (c == -1) {
				break;
			}
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				if (--depth == 0) {
					break;
				}
			} else if (c == '\\') {
				c = source.read();
				switch (c) {
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				// A backslash before CR or LF drops both bytes.
				case '\r':
				case '\n':
					continue;
				// Any other escaped byte stands for itself, e.g. \( or \\. Up to three octal
				// digits give one byte, masked to 0..255: \101 gives 65, \777 gives 255.
				default:
					if (c >= '0' && c <= '7') {
						int v = c - '0';
						for (int i = 0; i < 2; i++) {
							int d = source.read();
							if (d >= '0' && d <= '7') {
								v = v * 8 + (d - '0');
							} else {
								if (d != -1) {
									source.unread(d);
								}
								break;
							}
						}
						c = v & 0xff;
					}
				}
				if (c == -1) {
					break;
				}
			}
			sb.append((char) c);
		}
		return sb.toString();
	}

	private String readHexString() throws IOException {
		StringBuilder sb = new StringBuilder();
		int hi = -1;
		while (true) {
			int c = source.read();
			if (c == -1 || c == '>') {
				break;
			}
			if (!isHexDigit(c)) {
				continue;
			}
			if (hi < 0) {
				hi = hexValue(c);
			} else {
				sb.append((char) ((hi << 4) | hexValue(c)));
				hi = -1;
			}
		}
		// An odd digit count pads the last digit with zero, e.g. <7> gives 0x70.
		if (hi >= 0) {
			sb.append((char) (hi << 4));
		}
		return sb.toString();
	}

	/** Decides whether a regular token is an integer, a real or an executable name. */
	private void classify() {
		String t = text;
		try {
			int hash = t.indexOf('#');
			// Radix form base#digits, e.g. 16#FF gives 255; a bad base or digit leaves the token a
			// keyword.
			if (hash > 0) {
				int radix = Integer.parseInt(t.substring(0, hash));
				intValue = (int) Long.parseLong(t.substring(hash + 1), radix);
				floatValue = intValue;
				type = INTEGER;
				return;
			}
			if (t.matches("[+-]?\\d+")) {
				// intValue keeps only the low 32 bits while floatValue keeps the full value, e.g.
				// 3000000000 gives a negative intValue. Digits beyond the long range make a
				// keyword.
				long v = Long.parseLong(t.startsWith("+") ? t.substring(1) : t);
				intValue = (int) v;
				floatValue = v;
				type = INTEGER;
				return;
			}
			if (t.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
				floatValue = Float.parseFloat(t);
				// intValue truncates toward zero, e.g. -2.7 gives -2.
				intValue = (int) floatValue;
				type = REAL;
				return;
			}
		} catch (NumberFormatException e) {
			// not a number
		}
		type = KEYWORD;
	}

	public int tokenType() {
		return type;
	}

	public int intValue() {
		return type == REAL ? (int) floatValue : intValue;
	}

	public float floatValue() {
		return type == INTEGER ? intValue : floatValue;
	}

	/**
	 * The text of the token: the name of a literal name (without the slash), the keyword or the
	 * string. The font parsers compare it whatever the type of the token is.
	 */
	public String nameValue() {
		return text;
	}

	/** The text of the token, as nameValue. */
	public String keywordValue() {
		return text;
	}

	/**
	 * The token as it is written: the bytes of a string (one char per byte), a literal name with
	 * its slash (the font parser takes FontName from it), else the text.
	 */
	public String stringValue() {
		return type == NAME ? "/" + text : text;
	}

	/** The bytes of the current token as text, whatever its type. */
	public String getTokenText() {
		return text;
	}

	/** The bytes after the current token. */
	public Source source() {
		return source;
	}

	/*
	 * The same operations under the names the charstring table uses.
	 */

	public void nextToken() throws IOException {
		advance();
	}

	public int getTokenType() {
		return tokenType();
	}

	public int getIntValue() {
		return intValue();
	}

	public Source getInputStream() {
		return source;
	}

	public static boolean isWhitespace(int c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f' || c == 0;
	}

	public static boolean isDelimiter(int c) {
		return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}' || c == '/' || c == '%';
	}

	public static boolean isHexDigit(int c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	/** The value of a hex digit, -1 for any other byte. */
	public static int hexValue(int c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		return -1;
	}

	/**
	 * The byte stream under the lexer: counts the bytes taken and can put one back.
	 */
	public static class Source extends InputStream {
		private final InputStream in;
		private long position;
		private int pushback = -1;

		public Source(InputStream in) {
			this.in = in;
		}

		@Override
		public int read() throws IOException {
			int c;
			if (pushback >= 0) {
				c = pushback;
				pushback = -1;
			} else {
				c = in.read();
			}
			if (c >= 0) {
				position++;
			}
			return c;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			int n = 0;
			if (pushback >= 0) {
				b[off++] = (byte) pushback;
				pushback = -1;
				position++;
				n = 1;
				len--;
			}
			if (len > 0) {
				int r = in.read(b, off, len);
				if (r > 0) {
					position += r;
					n += r;
				} else if (n == 0) {
					// -1 only when nothing was delivered; a pushed-back byte at end of input still
					// gives 1.
					return -1;
				}
			}
			return n;
		}

		@Override
		public int available() throws IOException {
			return in.available() + (pushback >= 0 ? 1 : 0);
		}

		/** Puts the byte back; the next read returns it. */
		public void unread(int c) {
			// Only one byte is held; a second unread before a read replaces the first.
			pushback = c;
			position--;
		}

		/** Number of bytes taken so far. */
		public long position() {
			return position;
		}
	}
}
