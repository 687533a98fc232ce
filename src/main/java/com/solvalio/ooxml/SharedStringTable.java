package com.solvalio.ooxml;

/**
 * The shared strings of a workbook, addressed by index.
 */
public interface SharedStringTable {

	/**
	 * A shared-string cell's value is the index to pass here.
	 */
	ElementGroup getSharedString(int i);

	int getCount();
}
