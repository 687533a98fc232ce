package com.solvalio.pdf.image;

/**
 * Maps each sample to table[sample]; the table must cover every possible sample value.
 */
public class LookupTable {

	private int[] table;

	/**
	 * Simple class for representing a lookup table of integer values
	 */
	public LookupTable(int[] table) {
		this.table = table;
	}

	/**
	 * Apply the lookup table in place to the supplied array of values.
	 * 
	 * Each element of the array is replaced by the value specified in the 
	 * lookup table matching the original value.
	 */
	public void apply(int[] samples) {
		int i, len;
		
		for (i = 0, len = samples.length; i < len; i++) {
			// Changes the array in place; a sample outside the table throws
			// ArrayIndexOutOfBoundsException.
			samples[i] = table[samples[i]];
		}
	}
}
