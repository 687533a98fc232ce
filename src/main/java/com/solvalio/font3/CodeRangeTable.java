/*
 * Collects code ranges and finds the one holding a given code by binary search. The search only
 * works after sortRanges has ordered the ranges by start, and only when the ranges do not overlap.
 */
package com.solvalio.font3;

import java.util.Collections;
import java.util.Vector;

public class CodeRangeTable {

	Vector<CodeRange> ranges = new Vector<CodeRange>();
	
	public CodeRangeTable() {}
	
	public void addRange(CodeRange range) {
		ranges.add(range);
	}
	
	public void sortRanges() {
		Collections.sort(ranges);
	}
	
	/**
	 * Returns null when no range holds the code, which includes the case of an empty table.
	 */
	public CodeRange findRange(long c) {
		int lo = 0;
		int hi = ranges.size() - 1;
		int mid = 0;
		CodeRange found = null;
		
		while (lo <= hi) {
			mid = (lo + hi)/2;
			CodeRange check = ranges.get(mid);
			
			if (check.compareKey(c) < 0)
				lo = mid + 1;
			else if (check.compareKey(c) > 0)
				hi = mid - 1;
			else {
				found = check;
				break;
			}
		}
		
		return found;
	}
	
}
