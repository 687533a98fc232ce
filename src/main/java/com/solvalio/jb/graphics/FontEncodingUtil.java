/*
 * Static helpers for text and fonts: one checks a string for Arabic-range characters, the other
 * turns a font dictionary's Encoding entry into a short display name.
 */
package com.solvalio.jb.graphics;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.Messages;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

public class FontEncodingUtil {

	private static final String ROMAN_ENCODING = "Roman"; //$NON-NLS-1$
	private static final String ANSI_ENCODING = "Ansi"; //$NON-NLS-1$

	/**
	 * Stops at the first matching character; an empty string returns false.
	 */
	public static boolean containsArabic(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (isArabic(text.charAt(i))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The three ranges adjoin, so together they accept every char from U+0600 through U+077F; for
	 * example U+0627 falls in the first.
	 */
	public static boolean isArabic(char c) {
		if (c >= '\u0600' && c <= '\u06FF') {
			return true;
		}

		if (c >= '\u0700' && c <= '\u074F') {
			return true;
		}

		if (c >= '\u0750' && c <= '\u077F') {
			return true;
		}

		return false;
	}

	/**
	 * A missing entry gives the localized "BuiltIn" text and a dictionary gives "Custom".
	 * Otherwise any name containing "Ansi" (checked first) or "Roman" collapses to that word, e.g.
	 * "WinAnsiEncoding" becomes "Ansi", and any other name is returned as is.
	 */
	public static String getEncodingName(PdfDictionary fontDictionary) throws PDFException {
		PdfObject encoding = fontDictionary.getResolved("Encoding"); //$NON-NLS-1$
		if (encoding == null) {
			return Messages.bundle.getString("BuiltIn"); //$NON-NLS-1$
		}

		if (encoding instanceof PdfDictionary) {
			return Messages.bundle.getString("Custom"); //$NON-NLS-1$
		}

		if (encoding.getText().indexOf(ANSI_ENCODING) != -1) {
			return ANSI_ENCODING;
		}

		if (encoding.getText().indexOf(ROMAN_ENCODING) != -1) {
			return ROMAN_ENCODING;
		}

		return encoding.getText();
	}

}
