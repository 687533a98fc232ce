package com.solvalio.ooxml;

/**
 * A custom number format of a styles part.
 */
public interface NumFmt {

	String getFormatCode();

	/**
	 * The id that a cell format's numFmtId refers to.
	 */
	Long getNumFmtId();
}
