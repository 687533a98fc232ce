/*
 * Maps a contiguous range of character codes to text. The text for each code is the base
 * characters with only the last character shifted by the code's distance from startCode; subRange
 * keeps this rule for a narrower range.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;

import java.util.Set;

public class CodeRangeMapping extends CharRange2 
{
	private long startCode;
	private long endCode;
	private char[] baseChars;
	
	public CodeRangeMapping( long startCode, long endCode, char[] baseChars) {
		this.startCode = startCode; 
		this.endCode = endCode;
		this.baseChars = baseChars;
	}
	
	@Override
	public long start() {
		return startCode;
	}
	
	@Override
	public long end() {
		return endCode;
	}
	
	@Override
	public CharRange2 subRange(long newStartCode, long newEndCode) {
		char[] newChars = baseChars.clone();
		int index = newChars.length-1;
		// The new last character is shifted so that newStartCode still maps to the same text: with
		// startCode 0x20 and base "A", subRange(0x22, …) starts at "C".
		int demand = (int)(newChars[index] + (newStartCode - startCode)); 
		
		newChars[index] = (char)demand;	
		
		return new CodeRangeMapping( newStartCode, newEndCode, newChars);
	}
	
	@Override
	public String chars() {
		return new String(baseChars);
	}
	
	@Override
	public String charsAt(long code)  throws PDFException {
		if (code >= startCode && code <= endCode) {
			char[] text = baseChars.clone();
			int index = text.length-1;
			char last = baseChars[index];
			// With startCode 0x20 and base "A", code 0x22 gives 'A' + 2 = "C"; any earlier
			// characters of the base are copied unchanged.
			text[index] = (char)(last + (code - startCode));
			return new String(text);
		} else {
			throw new PDFException( "Code is out of range: " + code + " vs " + startCode + " -> " + endCode);
		}
	}

	@Override
	public void collectChars(Set<Character> charset) {
		// Only single-character mappings are collected
		if (baseChars.length == 1) {
			// For a single base char 'a' over codes 5..7, this adds 'a', 'b' and 'c'.
			for (long i = startCode; i <= endCode; i++) {
				charset.add((char)(baseChars[0] + (i-startCode)));
			}
		}
	}
}
