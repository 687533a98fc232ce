package com.solvalio.pdf.objects;

import com.solvalio.font.embed.PdfDocEncoding;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.CryptFilter;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.xml.Attributes2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A PDF string object. The bytes are kept as they stand in the file (after decryption);
 * text is decoded from them as UTF-16BE when they start with the byte order mark FE FF,
 * as UTF-8 when they start with EF BB BF, and as PDFDocEncoding otherwise.
 * The format says how the string is written: as a literal string (...) or as a hex
 * string <...>.
 */
public class PdfString extends PdfObject {

	/** Written as a literal string in parentheses. */
	public static final int FORMAT_LITERAL = 0;
	/** Written as a hex string in angle brackets. */
	public static final int FORMAT_HEX = 1;

	/**
	 * Uppercase digits; toHex writes two of them per byte.
	 */
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private byte[] bytes;
	private int format;

	/**
	 * A string holding text. Text PDFDocEncoding can hold is stored in it; other text is
	 * stored as UTF-16BE with a byte order mark.
	 */
	public PdfString(String text) {
		// Null text is stored as an empty string.
		this(encodeText(text == null ? "" : text), FORMAT_LITERAL);
	}

	public PdfString(byte[] bytes) {
		this(bytes, FORMAT_LITERAL);
	}

	public PdfString(byte[] bytes, int format) {
		// Null becomes an empty array. A given array is kept as is, so later changes to it show in
		// this string.
		this.bytes = bytes == null ? new byte[0] : bytes;
		this.format = format;
	}

	public static PdfString of(byte[] bytes) {
		return new PdfString(bytes);
	}

	public static PdfString create(byte[] bytes) {
		return new PdfString(bytes);
	}

	// ------------------------------------------------------------------
	// Text and bytes
	// ------------------------------------------------------------------

	private static byte[] encodeText(String text) {
		byte[] enc = PdfDocEncoding.getInstance().encode(text, true);
		if (enc != null)
			return enc;
		// Fallback for text that PDFDocEncoding cannot hold. For example, "A" would give FE FF 00
		// 41, which decodeText reads back through its FE FF check.
		byte[] utf = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] res = new byte[utf.length + 2];
		res[0] = (byte) 0xFE;
		res[1] = (byte) 0xFF;
		System.arraycopy(utf, 0, res, 2, utf.length);
		return res;
	}

	private static String decodeText(byte[] b) {
		// Bytes are masked because Java bytes are signed. FE FF is checked before EF BB BF;
		// anything else is read as PDFDocEncoding.
		if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF)
			return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
		if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF)
			return new String(b, 3, b.length - 3, StandardCharsets.UTF_8);
		return new String(PdfDocEncoding.getInstance().mapBytes(b));
	}

	/** The bytes of the string. */
	public byte[] getBytes() {
		// This is the internal array itself, so changing it changes the string.
		return bytes;
	}

	/** The text of the string. */
	public String getValue() {
		return decodeText(bytes);
	}

	@Override
	public String getText() {
		return getValue();
	}

	public String getString() {
		return getValue();
	}

	public String getStringValue() {
		return getValue();
	}

	/** The text of the string when text is true, else its bytes as hex digits. */
	public String getString(boolean text) {
		// The hex form has no angle brackets.
		return text ? getValue() : new String(toHex(bytes));
	}

	/** Each byte as one character (0 to 255). */
	public char[] getChars() {
		return toChars(bytes);
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	@Override
	public boolean isStringEqual(String checkVal) {
		// This compares decoded text, so two different byte forms of the same text are equal here.
		// Use matches to compare bytes.
		return checkVal != null && checkVal.equals(getValue());
	}

	/** True if both strings hold the same bytes. */
	public boolean matches(PdfString other) {
		return other != null && Arrays.equals(bytes, other.bytes);
	}

	/** Each character's low byte. */
	public static byte[] toBytes(String s) {
		// Only the low byte of each char is kept. For example, U+0100 becomes 0x00, and U+00E9
		// becomes 0xE9.
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) s.charAt(i);
		return b;
	}

	public static byte[] encode(String s) {
		return toBytes(s);
	}

	/** Each byte as one character (0 to 255). */
	public static char[] toChars(byte[] b) {
		char[] c = new char[b.length];
		for (int i = 0; i < b.length; i++)
			c[i] = (char) (b[i] & 0xFF);
		return c;
	}

	public static char[] bytesToChars(byte[] b) {
		return toChars(b);
	}

	// ------------------------------------------------------------------
	// Encryption
	// ------------------------------------------------------------------

	/**
	 * Decrypts the bytes of a string read from an encrypted file in place; key is the
	 * dictionary key the string is stored under.
	 */
	public void encryptWithKey(StandardSecurityHandler handler, int objNum, int genNum, String key) throws PDFException {
		encryptAll(handler, objNum, genNum);
	}

	/** Decrypts the bytes of a string read from an encrypted file in place. */
	@Override
	public void encryptAll(StandardSecurityHandler handler, int objNum, int genNum) throws PDFException {
		// Without a handler or a string filter, the bytes stay as they are.
		if (handler == null)
			return;
		CryptFilter filter = handler.getStringDecryptor();
		if (filter == null)
			return;
		try {
			// This replaces the array, so arrays taken from getBytes earlier keep the old bytes.
			bytes = filter.decrypt(objNum, genNum, bytes);
		} catch (IOException e) {
			throw new PDFException("Error decrypting string: " + e.getMessage(), e);
		}
	}

	private byte[] encrypted(StandardSecurityHandler handler, int objNum, int genNum) throws PDFException {
		if (handler == null)
			return bytes;
		CryptFilter filter = handler.getStringDecryptor();
		if (filter == null)
			return bytes;
		try {
			// The encrypted bytes are only returned for writing; bytes keeps the plain form, so
			// the object can be written again.
			return filter.encryptToBytes(objNum, genNum, bytes);
		} catch (IOException e) {
			throw new PDFException("Error encrypting string: " + e.getMessage(), e);
		}
	}

	// ------------------------------------------------------------------
	// Writing
	// ------------------------------------------------------------------

	private static byte[] toHex(byte[] b) {
		byte[] res = new byte[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			// The mask after the shift removes sign bits. For example, byte 0xA5 (-91) gives 'A'
			// and then '5'.
			res[2 * i] = (byte) HEX_DIGITS[(b[i] >> 4) & 0xF];
			res[2 * i + 1] = (byte) HEX_DIGITS[b[i] & 0xF];
		}
		return res;
	}

	/**
	 * The bytes in PDF string syntax: as hex digits when hex is true, else with
	 * backslash escapes for '(', ')', '\\', CR, LF, tab, backspace and form feed.
	 * With delimiters the result is enclosed in () or <>.
	 */
	public static byte[] encode(byte[] b, boolean delimiters, boolean hex) {
		// This is only an initial capacity; the stream grows as escapes are added.
		ByteArrayOutputStream out = new ByteArrayOutputStream(b.length + 8);
		if (hex) {
			if (delimiters)
				out.write('<');
			// Hex doubles the length, so 3 bytes become 6 digits.
			out.write(toHex(b), 0, b.length * 2);
			if (delimiters)
				out.write('>');
			return out.toByteArray();
		}
		if (delimiters)
			out.write('(');
		for (byte x : b) {
			// Only these eight bytes are escaped; all other bytes, control and high ones included,
			// are written raw. For example, a(b becomes (a\(b).
			switch (x) {
			case '(': out.write('\\'); out.write('('); break;
			case ')': out.write('\\'); out.write(')'); break;
			case '\\': out.write('\\'); out.write('\\'); break;
			case '\r': out.write('\\'); out.write('r'); break;
			case '\n': out.write('\\'); out.write('n'); break;
			case '\t': out.write('\\'); out.write('t'); break;
			case '\b': out.write('\\'); out.write('b'); break;
			case '\f': out.write('\\'); out.write('f'); break;
			default: out.write(x);
			}
		}
		if (delimiters)
			out.write(')');
		return out.toByteArray();
	}

	public static byte[] escapeBytes(byte[] b, boolean delimiters, boolean hex) {
		return encode(b, delimiters, hex);
	}

	/** Other name of encode. */
	public static byte[] escape(byte[] b, boolean delimiters, boolean hex) {
		return encode(b, delimiters, hex);
	}

	/** encode as text, one character per byte. */
	public static String fromBytes(byte[] b, boolean delimiters, boolean hex) {
		return new String(toChars(encode(b, delimiters, hex)));
	}

	/** The string in PDF syntax, as a hex string when hex is true. */
	public String toContentString(boolean hex) {
		return fromBytes(bytes, true, hex);
	}

	/** Writes the characters' low bytes to the content as a literal string. */
	public static void write(ContentStreamWriter content, char[] chars) {
		// Chars above 255 lose their high byte before escaping.
		content.writeBytes(encode(toBytes(new String(chars)), true, false));
	}

	@Override
	public void writeEncrypted(ContentWriter out, StandardSecurityHandler handler, int objNum, int genNum) throws IOException, PDFException {
		// Escaping is applied to the encrypted bytes, not to the plain ones.
		out.write(encode(encrypted(handler, objNum, genNum), true, format == FORMAT_HEX));
	}

	@Override
	public void write(PdfContentBase content) {
		content.writeBytes(encode(bytes, true, format == FORMAT_HEX));
	}

	@Override
	public boolean equalsValue(PdfObject obj) {
		// Only the bytes count; the same bytes in hex and in literal format are equal.
		return obj instanceof PdfString && Arrays.equals(bytes, ((PdfString) obj).bytes);
	}

	@Override
	public Attributes2 toDictionaryEntry(String key) throws PDFException {
		Attributes2 node = new Attributes2("STRING");
		node.setAttribute("KEY", key);
		// VAL holds the decoded text, not the raw bytes.
		node.setAttribute("VAL", getValue());
		return node;
	}

	@Override
	public String toString() {
		return getValue();
	}
}
