/*
 * Rebuilds a cross-reference index by scanning a whole byte source for "N G obj" headers, rather
 * than reading a stored table. It also notes where the xref, trailer and startxref keywords
 * appear. readToken turns bytes into numbers or one of four keywords, and readObjectToken folds a
 * number, number, obj sequence into an entry. parseXref loops until the stream ends, adding each
 * entry to the result and merging every trailer dictionary it meets. Token objects are single
 * reused instances, valid only until the next read, and the synchronized parseXref keeps two scans
 * on one indexer from overwriting them.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ByteSource;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.io.IOException;

public class XrefIndexer {
	/**
	 * These instances are reused and overwritten by every token read.
	 */
	private EndMarker endMarker = new EndMarker();
	private NumberToken numberToken = new NumberToken();
	private KeywordToken keywordToken = new KeywordToken();
	private XrefEntry xrefEntry = new XrefEntry();

	private class EndMarker {
	}

	private class NumberToken {
		private long position;
		private int value;
	}

	private class KeywordToken {
		private long position;
		private byte[] keyword;
	}

	private class XrefEntry {
		private long offset;
		private int objectNumber;
		private int generation;
	}

	/**
	 * Keywords are later compared by identity with ==, so only these exact arrays, as set by
	 * readToken, are recognised.
	 */
	private static final byte[] objKeyword = "obj".getBytes(); //$NON-NLS-1$
	private static final byte[] xrefKeyword = "xref".getBytes(); //$NON-NLS-1$
	private static final byte[] trailerKeyword = "trailer".getBytes(); //$NON-NLS-1$
	private static final byte[] startxrefKeyword = "startxref".getBytes(); //$NON-NLS-1$

	public synchronized XrefIndexResult parseXref(DocumentParser cosDocument, ByteSource reader) throws IOException, PDFException {
		XrefIndexResult xrefBuilder = new XrefIndexResult();

		while (true) {
			Object token = readObjectToken(reader);

			if (token instanceof EndMarker) {
				break;
			} else if (token instanceof XrefEntry) {
				XrefEntry xrefEntry = (XrefEntry) token;
				// The offset is that of the object number's first digit, that is, the start of the
				// "N G obj" header.
				xrefBuilder.entries.put(new PdfReference(cosDocument, xrefEntry.objectNumber, xrefEntry.generation), new OffsetObjectRef(xrefEntry.offset));

				// objectCount keeps the highest object number seen so far.
				xrefBuilder.objectCount = xrefEntry.objectNumber > xrefBuilder.objectCount ? xrefEntry.objectNumber : xrefBuilder.objectCount;
			} else if (token instanceof KeywordToken) {
				KeywordToken keyword = (KeywordToken) token;

				if (keyword.keyword == xrefKeyword) {
					xrefBuilder.offset = keyword.position;
				} else if (keyword.keyword == trailerKeyword) {
					// The trailer dictionary is parsed from the bytes that follow the keyword. A
					// non-dictionary result is ignored.
					PdfObject xrefDict = ObjectReader.readIndirectObject(reader, cosDocument);
					if (xrefDict instanceof PdfDictionary) {
						mergeTrailer(xrefBuilder, (PdfDictionary) xrefDict);
					}
				} else if (keyword.keyword == startxrefKeyword) {
					// position holds the number read after startxref, not the keyword's own
					// offset.
					xrefBuilder.startXref = keyword.position;
				}
			}
		}

		return xrefBuilder;
	}

	private void mergeTrailer(XrefIndexResult xrefBuilder, PdfDictionary pdfDictionary) throws PDFException {
		// The first trailer found is kept whole. Each later one overwrites only these five keys,
		// so the last trailer in the file wins for each key it contains.
		if (xrefBuilder.trailer == null) {
			xrefBuilder.trailer = pdfDictionary;
		} else {
			copyTrailerEntry(xrefBuilder.trailer, pdfDictionary, "Size"); //$NON-NLS-1$
			copyTrailerEntry(xrefBuilder.trailer, pdfDictionary, "Root"); //$NON-NLS-1$
			copyTrailerEntry(xrefBuilder.trailer, pdfDictionary, "Encrypt"); //$NON-NLS-1$
			copyTrailerEntry(xrefBuilder.trailer, pdfDictionary, "Info"); //$NON-NLS-1$
			copyTrailerEntry(xrefBuilder.trailer, pdfDictionary, "ID"); //$NON-NLS-1$
		}
	}

	private void copyTrailerEntry(PdfDictionary trailer, PdfDictionary source, String key) throws PDFException {
		PdfObject value = source.getRaw(key);

		if (value != null) {
			// Re-parented so that the moved value belongs to the merged trailer.
			if (value instanceof PdfContainer) {
				((PdfContainer) value).setParent(trailer);
			}

			trailer.putEntry(key, value);
		}
	}

	private Object readObjectToken(ByteSource bsource) throws IOException {
		Object token = null;

		while (true) {
			token = readToken(bsource);

			// null means an unrecognised token was skipped, so scanning simply goes on.
			if (token == null) {
				continue;
			} else if (token instanceof NumberToken) {

				int objNumber = ((NumberToken) token).value;
				long objOffset = ((NumberToken) token).position;

				token = readToken(bsource);

				// An unrecognised second token drops the partial sequence. Any other token, such
				// as a keyword, is returned as is.
				if (token == null) {
					continue;
				} else if (token instanceof NumberToken) {
					int objGeneration = ((NumberToken) token).value;

					token = readToken(bsource);

					if (token == null)
						continue;

					// For "12 0 obj" the entry gets number 12, generation 0 and the offset of the
					// '1'. Without "obj", the last token read is returned.
					if (token instanceof KeywordToken && ((KeywordToken) token).keyword == objKeyword) {
						xrefEntry.objectNumber = objNumber;
						xrefEntry.generation = objGeneration;
						xrefEntry.offset = objOffset;
						token = xrefEntry;
					}
				}
			}
			// Reached for a lone number, a keyword or the end marker, and returns whatever was
			// read last.
			break;
		}

		return token;
	}

	private Object readToken(ByteSource bsource) throws IOException {
		int n = Lexer.readNextToken(bsource);

		if (n == Lexer.NO_VALUE) {
			return endMarker;
		} else {
			// Minus 1 because readNextToken has already consumed the first byte of the token.
			long offset = bsource.position() - 1;

			if (n >= '0' && n <= '9') {
				numberToken.position = offset;
				numberToken.value = n - '0';

				while (true) {
					n = bsource.read();

					// character class 1 is whitespace
					if (n == -1 || Lexer.CHAR_TYPES[n] == 1) {
						return numberToken;
					} else if (n >= '0' && n <= '9') {
						numberToken.value = numberToken.value * 10 + (n - '0');
					} else {
						break;
					}
				}

				skipToken(bsource);
				return null;
			} else if (n == 'x') {
				if (matchKeyword(bsource, xrefKeyword)) {
					keywordToken.keyword = xrefKeyword;
					keywordToken.position = offset;
					return keywordToken;
				}
			} else if (n == 't') {
				if (matchKeyword(bsource, trailerKeyword)) {
					keywordToken.keyword = trailerKeyword;
					keywordToken.position = offset;
					return keywordToken;
				}
			} else if (n == 'o') {
				if (matchKeyword(bsource, objKeyword)) {
					keywordToken.keyword = objKeyword;
					keywordToken.position = offset;
					return keywordToken;
				}
			} else if (n == 's') {
				if (matchKeyword(bsource, startxrefKeyword)) {
					// Reads the number after startxref.
					long startxref = readOffset(bsource);

					if (startxref != -1) {
						keywordToken.keyword = startxrefKeyword;
						keywordToken.position = startxref;
					}

					return keywordToken;
				}
			}

			skipToken(bsource);
			return null;
		}
	}

	/**
	 * Returns the decimal number after whitespace and comments, or -1 if it is missing or ends in
	 * a non-digit that is not whitespace.
	 */
	private long readOffset(ByteSource bsource) throws IOException {
		int n = Lexer.readNextToken(bsource);

		if (n == Lexer.NO_VALUE) {
			return -1;
		}

		if (n >= '0' && n <= '9') {
			long offset = n - '0';

			while (true) {
				n = bsource.read();

				if (n == -1 || Lexer.CHAR_TYPES[n] == 1) {
					break;
				} else if (n >= '0' && n <= '9') {
					offset = offset * 10 + (n - '0');
				} else {
					skipToken(bsource);
					return -1;
				}
			}

			return offset;
		} else
			return -1;
	}

	/**
	 * Consumes bytes up to and including the next whitespace. Delimiters do not stop it.
	 */
	private void skipToken(ByteSource bsource) throws IOException {
		int ch = bsource.read();

		while (ch != Lexer.NO_VALUE && Lexer.CHAR_TYPES[ch] != 1)
			ch = bsource.read();
	}

	// The first keyword character has already been consumed by the caller.
	private boolean matchKeyword(ByteSource bsource, byte[] keyword) throws IOException {
		// Starts at 1 because the caller already consumed keyword[0].
		int i = 1;
		int b = bsource.read();

		if (b < 0)
			return false;

		// Only the keyword's own bytes are compared, and the byte after it is left unread. A
		// mismatching byte is consumed.
		while ((byte) b == keyword[i]) {
			i++;

			if (i >= keyword.length) {
				return true;
			}

			b = bsource.read();
		}

		return false;
	}
}
