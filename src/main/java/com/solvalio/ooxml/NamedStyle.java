package com.solvalio.ooxml;

/**
 * A named cell style and the index of the cell format it uses.
 */
public interface NamedStyle {

	String getName();

	/**
	 * An index into the cell formats (xf) of the styles part.
	 */
	long getFormatIndex();
}
