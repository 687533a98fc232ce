package com.solvalio.ooxml;

/**
 * Width information for the columns min to max (1-based, inclusive); a null width means the
 * default width.
 */
public interface Column {

	/**
	 * Min and max are 1-based column numbers; equal values mean a single column.
	 */
	int getMin();

	int getMax();

	Double getWidth();
}
