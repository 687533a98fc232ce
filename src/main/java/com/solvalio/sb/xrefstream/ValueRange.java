/*
 * Tracks the smallest and largest of a series of long values, seeded with one starting value.
 */
package com.solvalio.sb.xrefstream;

import java.util.Iterator;

class ValueRange {
	
	long min;
	long max;

	ValueRange(long initVal) {
		min = initVal;
		max = initVal;
	}
	
	long span() {
		return max - min;
	}
	
	void addAll(Iterator<Long> longIter) {
		while (longIter.hasNext()) {
			long val = longIter.next();
			min = Math.min(val, min);
			max = Math.max(val, max);
		}
	}

	/**
	 * Min never exceeds max, so one value can move only one bound.
	 */
	void add(long val) {
		if (val < min) {
			min = val;
		} else if (val > max) {
			max = val;
		}
	}

}
