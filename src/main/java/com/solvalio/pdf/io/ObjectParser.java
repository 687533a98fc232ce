package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;

import java.io.IOException;

/**
 * Reads the tokens of a PostScript calculator function (a type 4 function stream): "{" and "}"
 * as Strings, the booleans true and false, integers as Integer, other numbers as Double, and
 * operator names as Strings. Comments (from % to the end of the line) are skipped. At the end
 * of the data an EndMarker is returned.
 */
public class ObjectParser {

	/** Returned by nextObject when the data is used up. */
	public static final class EndMarker {
		@Override
		public String toString() {
			return "<end>"; //$NON-NLS-1$
		}
	}

	private static final EndMarker END = new EndMarker();

	private static boolean isWhite(int c) {
		// NUL counts as white space, as in PDF.
		return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f' || c == 0;
	}

	private static boolean isBrace(int c) {
		return c == '{' || c == '}';
	}

	/** The next token, or an EndMarker at the end of the data. */
	public Object nextObject(PdfTokenReader reader) throws PDFException {
		try {
			int c = reader.read();
			while (true) {
				while (c >= 0 && isWhite(c))
					c = reader.read();
				if (c == '%') {
					while (c >= 0 && c != '\r' && c != '\n')
						c = reader.read();
					// c now holds the line end, which the white-space loop skips, so comment lines
					// in a row are handled the same way.
					continue;
				}
				break;
			}
			if (c < 0)
				return END;
			if (isBrace(c))
				return String.valueOf((char) c);

			StringBuilder sb = new StringBuilder();
			sb.append((char) c);
			// Peeked, not read, so a brace or % that ends the token is read as the next token.
			int next = reader.peek();
			while (next >= 0 && !isWhite(next) && !isBrace(next) && next != '%') {
				sb.append((char) reader.read());
				next = reader.peek();
			}
			return toValue(sb.toString());
		} catch (IOException e) {
			throw new PDFException("Error reading PostScript function: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	private static Object toValue(String token) {
		if (token.equals("true")) //$NON-NLS-1$
			return Boolean.TRUE;
		if (token.equals("false")) //$NON-NLS-1$
			return Boolean.FALSE;
		char first = token.charAt(0);
		if ((first >= '0' && first <= '9') || first == '-' || first == '+' || first == '.') {
			try {
				// Without '.', 'e' or 'E' the token becomes an Integer: "3" gives 3, while "3.0"
				// and "1e2" give Doubles.
				if (token.indexOf('.') < 0 && token.indexOf('e') < 0 && token.indexOf('E') < 0)
					return Integer.valueOf(Integer.parseInt(token));
				return Double.valueOf(Double.parseDouble(token));
			} catch (NumberFormatException e) {
				// not a number: an operator name
			}
		}
		// Tokens that fail to parse as numbers, such as "-", come back as operator-name Strings.
		return token;
	}
}
