package com.solvalio.ooxml;

/**
 * One edge of a cell border: its color and its style name (thin, medium, dashed, ...).
 */
public interface BorderInfo {

	/**
	 * The edge color, in any of the forms a spreadsheet color can take.
	 */
	Color2 getColor();

	String getStyle();
}
