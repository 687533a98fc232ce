package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

/**
 * This class is a filter that checks whether the font is of type 2.
 */
public class TypeTwoCheck implements Filter {
	public static TypeTwoCheck INSTANCE = new TypeTwoCheck();

	private TypeTwoCheck() {
	}

	@Override
	public boolean matches(FontContext context) throws PDFException {
		// Only FontType.Type2 matches. Every other font type, including null, yields false.
		if( FontType.Type2 == context.getFontType()) {
			return true;
		}

		return false;
	}
}
