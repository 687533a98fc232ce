package com.solvalio.ooxml;

/**
 * The page setup of a worksheet.
 */
public interface PageSetup {

	enum Orientation {
		Default, Portrait, Landscape
	}

	enum PageOrder {
		/**
		 * DownThenOver prints down the rows of a column block before moving across.
		 */
		DownThenOver, OverThenDown
	}

	/**
	 * The paper size code of the sheet (1 is Letter, 9 is A4, ...).
	 */
	int getPaperSize();

	Orientation getOrientation();

	PageOrder getPageOrder();

	/**
	 * Print scale in percent.
	 */
	int getScale();
}
