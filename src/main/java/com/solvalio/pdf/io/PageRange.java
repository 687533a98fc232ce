package com.solvalio.pdf.io;

import java.util.Vector;

/**
 * A range of pages from start to end (1-based, inclusive) printed one page per
 * sheet, optionally in reverse order.
 */
public class PageRange {
	private final int start;
	private final int end;
	private boolean reverse;

	public PageRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public boolean isReverse() {
		return reverse;
	}

	/** The number of sheets. */
	public int getPageCount() {
		// An end before the start gives no sheets rather than a negative count.
		return Math.max(0, end - start + 1);
	}

	public int getPagesPerSheet() {
		return 1;
	}

	/** The page numbers (1-based) printed on a sheet. */
	public int[] getPagesForSheet(int sheet) {
		// Reversed, sheet 0 holds the end page: pages 3-5 reversed give 5, 4, 3.
		int n = reverse ? end - sheet : start + sheet;
		return new int[] { n };
	}

	/** The page numbers (1-based) in printing order. */
	public int[] getPageSequence() {
		int[] seq = new int[getPageCount()];
		for (int i = 0; i < seq.length; i++)
			seq[i] = getPagesForSheet(i)[0];
		return seq;
	}

	/**
	 * Reads ranges such as "1-3, 5, 8-" separated by commas or semicolons; an open end
	 * ("8-") runs to Integer.MAX_VALUE, an open start ("-3") starts at 1.
	 */
	public static Vector<PageRange> parse(String text) {
		Vector<PageRange> res = new Vector<PageRange>();
		if (text == null)
			return res;
		// Commas and semicolons both separate parts; empty parts, as in "1,,3", are skipped.
		for (String part : text.split("[,;]")) {
			part = part.trim();
			if (part.length() == 0)
				continue;
			// The first dash splits the range, so negative page numbers cannot be written.
			int dash = part.indexOf('-');
			if (dash < 0) {
				// A part that is not a number throws NumberFormatException.
				int p = Integer.parseInt(part);
				res.add(new PageRange(p, p));
			}
			else {
				String a = part.substring(0, dash).trim();
				String b = part.substring(dash + 1).trim();
				int s = a.length() == 0 ? 1 : Integer.parseInt(a);
				int e = b.length() == 0 ? Integer.MAX_VALUE : Integer.parseInt(b);
				res.add(new PageRange(s, e));
			}
		}
		return res;
	}

	@Override
	public String toString() {
		return start == end ? Integer.toString(start) : start + "-" + end;
	}
}
