package com.solvalio.pdf.objects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * PDF strings: text PDFDocEncoding cannot hold is stored as UTF-16BE with a byte order
 * mark, and literal strings escape the characters PDF syntax reserves.
 */
class PdfStringTest {

	@Test
	void textOutsidePdfDocEncodingIsStoredAsUtf16() {
		PdfString s = new PdfString("Zürich \u4e2d");
		byte[] b = s.getBytes();
		// FE FF is the UTF-16BE byte order mark.
		assertEquals((byte) 0xFE, b[0]);
		assertEquals((byte) 0xFF, b[1]);
		assertEquals("Zürich \u4e2d", s.getValue());
	}

	@Test
	void plainTextKeepsOneBytePerCharacter() {
		PdfString s = new PdfString("Page 1");
		assertArrayEquals("Page 1".getBytes(StandardCharsets.ISO_8859_1), s.getBytes());
	}

	@Test
	void literalSyntaxEscapesParenthesesBackslashAndLineEnds() {
		byte[] raw = "a(b)\\c\n".getBytes(StandardCharsets.ISO_8859_1);
		// The newline is written as the escape \n, not as a raw byte.
		assertEquals("(a\\(b\\)\\\\c\\n)", PdfString.fromBytes(raw, true, false));
		// Hex format writes two digits per byte: 'a' is 61 and the newline is 0A.
		assertEquals("<610A>", new PdfString(new byte[] { 'a', '\n' }, PdfString.FORMAT_HEX).toContentString(true));
	}
}
