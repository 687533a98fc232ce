/*
 * Abstract mapping over the chars from start() to end() that can look up a long code for an index,
 * expand an index into chars, and cut out a sub-range.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;

public abstract class CharMapping implements Comparable<CharMapping> {
	public abstract char start();
	public abstract char end();
	public abstract long size();
	public abstract long lookupCode(char index) throws PDFException;
	public abstract char[] expand(char index) throws PDFException;
	public abstract CharMapping subRange(char from, char to);
	
	@Override
	public int compareTo(CharMapping other) {
		// Orders by start alone, so two mappings with the same start compare as 0 even when their
		// ends differ.
		if (start() < other.start()) return -1;
		if (start() > other.start()) return 1;
		return 0;
	}

	@Override
	public String toString() {
		// The casts print chars as numbers; a start of 'A' shows as 65.
		return (int) start() + " -> " + (int) end() + ": " + size();
	}
}
