/*
 * Maps a run of consecutive codes from startCode to endCode to one string each, stored by position
 * in values. charsAt checks the bounds and indexes by code minus startCode, and subRange copies
 * the matching slice into a new mapping.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;

import java.util.Set;

public class StringRangeMapping extends CharRange2 {
	private long startCode;
	private long endCode;
	/**
	 * Must hold endCode - startCode + 1 entries, or charsAt and collectChars index past its end.
	 */
	private String[] values;

	public StringRangeMapping(long startCode, long endCode, String[] values) {
		this.startCode = startCode;
		this.endCode = endCode;
		this.values = values;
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
	public CharRange2 subRange(long start, long end) {
		// Example: for a mapping 10..14, subRange(12, 13) copies values[2] and values[3] into a
		// new mapping 12..13. start and end must lie within this mapping, or arraycopy throws.
		String[] values2 = new String[(int) (end - start + 1)];
		System.arraycopy(values, (int)(start - startCode), values2, 0, values2.length);
		return new StringRangeMapping(start, end, values2);
	}

	@Override
	public String chars() {
		return values[0];
	}

	@Override
	public String charsAt(long code) throws PDFException {
		if (code < startCode || code > endCode) {
			throw new PDFException("Code is out of range: " + code + " vs " + startCode + " -> " + endCode); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return values[(int)(code - startCode)];
	}

	@Override
	public void collectChars (Set<Character> charSet) {
		for (long i = startCode; i <= endCode; ++i) {
			// Entries of one char are collected, and longer or empty strings are skipped.
			if (values[(int)(i - startCode)].length() == 1) {
				charSet.add(values[(int)(i - startCode)].charAt(0));
			}
		}
	}
}
