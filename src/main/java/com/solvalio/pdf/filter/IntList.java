/*
 * Fixed-capacity int list with room for maxValue + 1 entries; add never grows the array.
 */
package com.solvalio.pdf.filter;

public class IntList {
	
	public int[] values;
	public int count;
	public int maxValue; 
	
	public IntList (int maxValue) {
		this.values = new int [maxValue+1];
		count = 0;
		this.maxValue = maxValue;
	}
	
	public void add (int v) {
		values [count++] = v;
	}

	public void clear () {
		count = 0;
	}
	
	/**
	 * Returns the first stored value above v in insertion order, or maxValue if none is.
	 */
	public int nextAbove (int v) {
		for (int i = 0; i < count; i++)
			if (values [i] > v)
				return values [i];
		return maxValue;
	}
}
