/*
 * Represents a PDF name object, holding its text without the leading slash or any escapes.
 * Equality and hashing depend on that text alone, so instances with the same text act as the same
 * hash key. Each writer emits a slash, then writes delimiter, whitespace and '#' characters as '#'
 * plus two hex digits, so the written token reads back as the same name. The static writeEscaped
 * overloads are also what PdfDictionary uses to write its keys.
 */
package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.xml.Attributes2;

import java.io.IOException;

public class PdfName extends PdfObject {
	private String text;

	public PdfName(String txt) {
		text = txt;
	}

	/** Retrieve the value of this name object
	 * @return the name
	 */
	public String getName() {
		return text;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof PdfName))
			return false;

		return text.equals(((PdfName)obj).text);
	}

	/** Return the hashcode for this name
	 */
	@Override
	public int hashCode() {
		// This must agree with equals, and both depend only on the text.
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void writeEncrypted(ContentWriter writer, StandardSecurityHandler enc, int obj, int gen) throws IOException, PDFException {
        writeEscaped(writer, text);
	}

	public static void writeEscaped(ContentWriter writer, String txt) throws IOException {
		writer.write('/');

		for (int i = 0; i < txt.length(); i++) {
			char ch = txt.charAt(i);
			switch (ch) {
                // '#' is escaped as well, so that a literal '#' in the name is not read back as
                // the start of an escape; for example, a#b is written as /a#23b.
                case '#': writer.writeText("#23"); break;
                case '/': writer.writeText("#2F"); break;
                case ' ': writer.writeText("#20"); break;
                case '%': writer.writeText("#25"); break;
                case '(': writer.writeText("#28"); break;
                case ')': writer.writeText("#29"); break;
                case '[': writer.writeText("#5B"); break;
                case ']': writer.writeText("#5D"); break;
                case '{': writer.writeText("#7B"); break;
                case '}': writer.writeText("#7D"); break;
                // Tab, line feed and carriage return would end the name token, so they are written
                // as hex escapes too, e.g. a tab becomes #09.
                case  9: writer.writeText("#09"); break;
                case 10: writer.writeText("#0A"); break;
                case 13: writer.writeText("#0D"); break;
                case '<': writer.writeText("#3C"); break;
                case '>': writer.writeText("#3E"); break;
				default:
					writer.write(ch);
			}
		}
	}

	@Override
	public void write(PdfContentBase buf) {
		writeEscaped(buf, getName());
	}

	/**
	 * This applies the same escaping as the ContentWriter overload, but writes into a content
	 * buffer, so the two switch tables must be changed together.
	 */
	public static void writeEscaped(PdfContentBase buf, String txt) {
		buf.writeByte('/');

		for (int i = 0; i < txt.length(); i++) {
			char ch = txt.charAt(i);
			switch (ch) {
                case '#': buf.writeText("#23"); break;
                case '/': buf.writeText("#2F"); break;
                case ' ': buf.writeText("#20"); break;
                case '%': buf.writeText("#25"); break;
                case '(': buf.writeText("#28"); break;
                case ')': buf.writeText("#29"); break;
                case '[': buf.writeText("#5B"); break;
                case ']': buf.writeText("#5D"); break;
                case '{': buf.writeText("#7B"); break;
                case '}': buf.writeText("#7D"); break;
                case  9: buf.writeText("#09"); break;
                case 10: buf.writeText("#0A"); break;
                case 13: buf.writeText("#0D"); break;
                case '<': buf.writeText("#3C"); break;
                case '>': buf.writeText("#3E"); break;
				default:
					buf.writeByte(ch);
			}
		}
	}

	@Override
	public boolean isNameEqual(String compare) {
		// The compared string is matched against the stored text, so it is given without the
		// leading slash.
		return StringUtil.isEqual((Object) text, (Object) compare);
	}

	@Override
	public boolean equalsValue(PdfObject a) {
		if (a instanceof PdfName)
			return text.equals(((PdfName)a).text);
		return false;
	}

	@Override
	public Attributes2 toDictionaryEntry(String key) throws PDFException {
		// The diagnostic tree node records the entry's key and the unescaped name text.
		Attributes2 node = new Attributes2("NAME");
		node.put("KEY", key);
		node.put("VAL", text);
		return node;
	}
}
