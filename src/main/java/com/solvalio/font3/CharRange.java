/*
 * Maps a contiguous run of characters onto consecutive codes. lookupCode, expand and subRange all
 * compute a character's code as its distance from startChar added to firstCode.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;

public class CharRange extends CharMapping {
	private char startChar;
	private char endChar;
	private long firstCode;
	
	public CharRange(char startChar, char endChar, long firstCode) {
		this.startChar = startChar;
		this.endChar = endChar;
		this.firstCode = firstCode;
	}
	
	@Override
	public char start() {
		return startChar;
	}
	
	@Override
	public char end() {
		return endChar;
	}
	
	@Override
	public long lookupCode(char c) throws PDFException {
		if (c < startChar || c > endChar)
			throw new PDFException("String out of range: " + startChar + " vs " + c);
		
		// For example, with startChar 'A' and firstCode 100, 'C' gives 100 + 2 = 102.
		return firstCode + (c - startChar); 
	}
	
	@Override
	public char[] expand(char c) throws PDFException {
		if (c < startChar || c > endChar)
			throw new PDFException("String out of range: " + startChar + " vs " + c);
		
		return new char [] { (char)(firstCode + (c -startChar)) };
	}
	
	@Override
	public long size() {
		return firstCode;
	}
	
	@Override
	public CharMapping subRange(char start, char end) {
		// The new range keeps the same code for every character it shares with this one: taking
		// 'C'..'E' from the range above starts its codes at 102.
		long offset = firstCode + (start - startChar);
		return new CharRange(start, end, offset);
	}
}
