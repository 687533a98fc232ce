/*
 * Maps one character to a single code; start() and end() both return that character, so the
 * mapping covers exactly one position.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;

public class CharCode extends CharMapping {
	private long code;
	private char character;
	
	public CharCode(char character, long code) {
		this.code = code;
		this.character = character;
	}

	@Override
	public char start() {
		return character;
	}
	
	@Override
	public char end() {
		return character;
	}
	
	@Override
	public long lookupCode(char c) throws PDFException {
		// Any other character is rejected with a PDFException rather than mapped.
		if (character != c)
			throw new PDFException("String is out of range: " + c + " vs " + character);
		
		return code;
	}
	
	@Override
	public char[] expand(char c) throws PDFException {
		if (character != c)
			throw new PDFException("String is out of range: " + c + " vs " + character);
		
		// The code is narrowed to a char, so only its low 16 bits survive.
		return new char [] { (char)code };
	}
	
	@Override
	public long size() {
		return code;
	}
	
	@Override
	public CharMapping subRange(char start, char end) {
		// The requested bounds are ignored; the result is a new mapping with the same character
		// and code.
		return new CharCode(character, code);
	}

}
