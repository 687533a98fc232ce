package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.NumberTree;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.util.Map;
import java.util.Vector;

/**
 * The page labels of a document, read from the PageLabels number tree of the catalog. Each entry
 * starts a range at a page index with a numbering style (S: D decimal, R/r upper/lower roman,
 * A/a upper/lower letters, none for no number), a prefix (P) and a first number (St, default 1).
 * Pages before the first range are labelled with decimal numbers from 1.
 */
public class PageLabels {

	/** One labelling range: the pages from startIndex up to the start of the next range. */
	public static class Range {
		private final int startIndex;
		private final String style;
		private final String prefix;
		private final int firstNumber;

		public Range(int startIndex, String style, String prefix, int firstNumber) {
			this.startIndex = startIndex;
			this.style = style;
			// A missing prefix becomes empty, so labels never contain "null".
			this.prefix = prefix == null ? "" : prefix;
			this.firstNumber = firstNumber;
		}

		public int getStartIndex() {
			return startIndex;
		}

		public String getStyle() {
			return style;
		}

		public String getPrefix() {
			return prefix;
		}

		public int getFirstNumber() {
			return firstNumber;
		}

		/** The label of the page with the given index, which must lie in this range. */
		public String getLabel(int pageIndex) {
			// Example: a range starting at index 4 with St 1 and style r labels index 6 as "iii".
			int number = firstNumber + pageIndex - startIndex;
			return prefix + formatNumber(number, style);
		}
	}

	private final Vector<Range> ranges = new Vector<Range>();
	private final int pageCount;

	public PageLabels(PdfDictionary labelsTree, int pageCount) throws PDFException {
		this.pageCount = pageCount;
		Map<Integer, PdfObject> entries;
		try {
			entries = new NumberTree(labelsTree).toMap();
		} catch (InvalidPdfObjectException e) {
			throw new PDFException(e.getMessage());
		}
		// The map is sorted by page index.
		for (Map.Entry<Integer, PdfObject> e : entries.entrySet()) {
			// Entries that are not dictionaries start no range.
			if (!(e.getValue() instanceof PdfDictionary))
				continue;
			PdfDictionary dict = (PdfDictionary) e.getValue();
			PdfObject s = dict.getResolved("S");
			PdfObject p = dict.getResolved("P");
			PdfObject st = dict.getResolved("St");
			// A missing S gives labels made of the prefix alone.
			ranges.add(new Range(e.getKey().intValue(), s == null ? null : s.getStringValue(),
					p == null ? null : p.getStringValue(), st == null ? 1 : StringUtil.toInt(st, 1)));
		}
	}

	/** The range that holds the page with the given index, or null before the first range. */
	public Range getRange(int pageIndex) {
		Range found = null;
		// Relies on the ranges being in ascending start order, and stops at the first range that
		// starts later.
		for (Range r : ranges) {
			if (r.getStartIndex() <= pageIndex)
				found = r;
			else
				break;
		}
		return found;
	}

	/** The label of the page with the given (0-based) index. */
	public String getLabel(int pageIndex) {
		Range r = getRange(pageIndex);
		// Pages before the first range are numbered from 1, so index 0 gives "1".
		if (r == null)
			return Integer.toString(pageIndex + 1);
		return r.getLabel(pageIndex);
	}

	/**
	 * The index of the first page with the given label. A label that no page has is read as a
	 * page number (1-based); -1 when it is neither.
	 */
	public int getIndex(String label) {
		if (label == null)
			return -1;
		// Labels are tried before page numbers, so a page labelled "3" wins over the third page.
		for (int i = 0; i < pageCount; i++) {
			if (label.equals(getLabel(i)))
				return i;
		}
		try {
			int n = Integer.parseInt(label.trim());
			// Numbers outside 1..pageCount give -1.
			if (n >= 1 && n <= pageCount)
				return n - 1;
		} catch (NumberFormatException e) {
			// not a number either
		}
		return -1;
	}

	static String formatNumber(int number, String style) {
		if (style == null)
			return "";
		if (style.equals("D"))
			return Integer.toString(number);
		if (style.equals("R"))
			return toRoman(number);
		if (style.equals("r"))
			return toRoman(number).toLowerCase();
		if (style.equals("A"))
			return toLetters(number);
		if (style.equals("a"))
			return toLetters(number).toLowerCase();
		// An unknown style falls back to decimal.
		return Integer.toString(number);
	}

	private static final int[] ROMAN_VALUES = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
	private static final String[] ROMAN_DIGITS = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };

	private static String toRoman(int number) {
		// Zero and negative numbers have no roman form and are written in decimal.
		if (number <= 0)
			return Integer.toString(number);
		StringBuilder sb = new StringBuilder();
		// Greedy over the values from largest to smallest: 1994 gives MCMXCIV.
		for (int i = 0; i < ROMAN_VALUES.length; i++) {
			while (number >= ROMAN_VALUES[i]) {
				sb.append(ROMAN_DIGITS[i]);
				number -= ROMAN_VALUES[i];
			}
		}
		return sb.toString();
	}

	/** A to Z, then AA to ZZ, AAA to ZZZ and so on (PDF letter numbering). */
	private static String toLetters(int number) {
		if (number <= 0)
			return Integer.toString(number);
		// The letter repeats rather than counting on: 26 gives Z, 27 gives AA and 28 gives BB.
		char c = (char) ('A' + (number - 1) % 26);
		int times = (number - 1) / 26 + 1;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < times; i++)
			sb.append(c);
		return sb.toString();
	}
}
