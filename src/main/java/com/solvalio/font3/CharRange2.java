/*
 * Abstract range of long positions from start() to end() that holds characters, returns those at a
 * given position, yields sub-ranges and adds its characters to a set.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;

import java.util.Set;

public abstract class CharRange2 implements Comparable<CharRange2> {
	public abstract long start();
	public abstract long end();
	public abstract String chars();
	public abstract String charsAt(long index) throws PDFException;
	public abstract CharRange2 subRange(long from, long to);
	
	/** Adds the characters of this range to the given set. */
	public abstract void collectChars(Set<Character> into);
	
	@Override
	public int compareTo(CharRange2 other) {
		// Only start is compared, so ranges with equal starts compare as 0 whatever their ends.
		if (start() < other.start()) return -1;
		if (start() > other.start()) return 1;
		return 0;
	}

	@Override
	public String toString() {
		// Shows just the numeric code of the first character of chars(); an empty chars() makes
		// charAt(0) throw StringIndexOutOfBoundsException.
		return start() + " -> " + end() + ": " + (int)chars().charAt(0);
	}
}
