package com.solvalio.ooxml;

/**
 * A merged range of a worksheet, such as "A1:C3".
 */
public interface MergeCell {

	/**
	 * The range in A1 notation: the top-left and bottom-right cells joined by a colon.
	 */
	String getRef();
}
