package com.solvalio.font2;

import com.solvalio.office.OfficeException;

/** interface for a source of sheets */
public interface SheetSource {

	/**
	 * number of available sheets
	 * @return number of available sheets
	 */
	int getSheetCount();

	/**
	 * retrieves a single sheet by index
	 * @param i
	 * @return sheet info for sheet at index i
	 */
	FontInfo getSheet(int i) throws OfficeException;

	/**
	 * get all sheets
	 * @return array containing all available sheet infos
	 */
	FontInfo[] getSheets();

}
