package com.solvalio.ooxml;

/**
 * A cell of a worksheet row: its raw value, how to read the value, its style index and its
 * reference such as "B2".
 */
public interface Cell {

	/**
	 * How the raw value of a cell is read.
	 */
	enum CellType {
		Number, SharedStr, InlineStr, ForumlaStr, Boolean, Error
	}

	String getValue();

	CellType getType();

	/**
	 * An index into the cell formats (xf) of the styles part.
	 */
	int getStyleIndex();

	String getRef();
}
