package com.solvalio.ooxml;

/**
 * A sheet entry of the workbook part: its name, the relationship id of its part and whether it is
 * hidden.
 */
public interface SheetInfo {

	/**
	 * The name shown on the sheet tab; the sheet part is found through getSheetId.
	 */
	String getName();

	/**
	 * The relationship id (r:id) that leads from the workbook part to the sheet part.
	 */
	String getSheetId();

	boolean isHidden();
}
