/*
 * A span of codes start..end that maps onto consecutive offsets beginning at offset. Ranges are
 * ordered by start so that a table can binary-search them.
 */
package com.solvalio.font3;

public class CodeRange implements Comparable<CodeRange> {
	long start, end;
	int offset;
	
	public CodeRange(long start, long end, int offset) {
		this.start = start;
		this.end = end;
		this.offset = offset;
	}

	public long toOffset(long code) {
		// For start 0x20 and offset 5, code 0x22 maps to 7.
		return code - start + offset;
	}

	public int compareKey(long code) {
		// Returns 0 inside the span, -1 when the span lies below the code and 1 when it lies
		// above, which steers a search up or down.
		if (start <= code && code <= end)
			return 0;
		
		if (start < code)
			return -1;
		if (end > code)
			return 1;
		
		return 0;
	}

	@Override
	public int compareTo(CodeRange other) {
		if (!(other instanceof CodeRange))
			return 0;
		
		if (start < other.start)
			return -1;
		if (start > other.start)
			return 1;
		
		return 0;
	}
	
	
}
