/*
 * Collects byte replacements and splices them into a byte array: addRange records each start, end
 * and data triple, and applyRanges sorts them by start and rebuilds the output in a
 * ChunkedByteArray, returning the input array itself when nothing was added.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.io.ChunkedByteArray;

import java.util.Collections;
import java.util.Vector;

public class ByteRangeEditor {

	private Vector<ByteRange> ranges;

	private static class ByteRange implements Comparable<ByteRange> {
		int start;
		int end;
		byte[] data;

		public ByteRange(int start, int end, byte[] data) {
			this.start = start;
			this.end = end;
			this.data = data;
		}

		@Override
		public int compareTo(ByteRange arg0) {
			if (start > arg0.start)
				return 1;
			else if (start < arg0.start)
				return -1;
			else
				return 0;
		}
	}

	public void addRange(int start, int end, byte[] data) {
		if (ranges == null)
			ranges = new Vector<ByteRange>();

		ranges.add(new ByteRange(start, end, data));
	}

	public boolean hasRanges() {
		return ranges != null;
	}

	public byte[] applyRanges(byte[] orig) {
		if (ranges == null || ranges.size() == 0)
			return orig;

		Collections.sort(ranges);

		int cur = 0;
		ChunkedByteArray baos = new ChunkedByteArray();

		for (int i = 0; i < ranges.size(); i++) {
			ByteRange r = ranges.get(i);
			// Copies through r.start inclusive; with start 2 and end 5, bytes 0 to 2 are kept,
			// data follows, and copying resumes at byte 5, so only bytes 3 and 4 are replaced.
			baos.write(orig, cur, r.start - cur + 1);
			baos.write(r.data);
			cur = r.end;
		}
		if (cur < orig.length) {
			baos.write(orig, cur, orig.length - cur);
		}

		return baos.toByteArray();
	}
}
