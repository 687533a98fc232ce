/*
 * Holds one code mapped to one text string, as a CharRange2 whose start and end are the same code.
 * Lookups for any other code throw a PDFException.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;

import java.util.Set;

public class SingleMapping extends CharRange2 {
	private long startCode;
	private String text;
	
	public SingleMapping (long startCode, String text) {
		this.startCode = startCode;
		this.text = text;
	}

	@Override
	public long start () {
		return startCode;
	}

	@Override
	public long end () {
		return startCode;
	}

	public CharRange2 copy () {
		return new SingleMapping (startCode, text);
	}

	@Override
	public CharRange2 subRange (long start, long end) {
		// Since the mapping covers a single code, a full copy is returned whatever start and end
		// are.
		return new SingleMapping (startCode, text);
	}

	@Override
	public String chars () {
		return text;
	}

	@Override
	public String charsAt (long code) throws PDFException {
		if (code != startCode) {
			throw new PDFException("Code is out of range: " + code + " vs " + startCode); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return text;
	}

	@Override
	public void collectChars (Set<Character> charSet) {
		// Only single-char texts are added; longer or empty texts add nothing.
		if (text.length() == 1) {
			charSet.add(text.charAt(0));
		}
	}
}
