package com.solvalio.pdf.font3;

/**
 * An inclusive range from start to end, ordered by its start.
 */
public class Span implements Comparable<Span> {
	int start;
	int end;
	char kind;
	int depth;
	
	/**
	 * Both ends count, so start 3 and end 5 give length 3.
	 */
	public int length() {
		return end - start + 1;
	}


	@Override
	public int compareTo(Span o) {
		if (o == null)
			throw new NullPointerException();
		return start - o.start;
	}
	
}
