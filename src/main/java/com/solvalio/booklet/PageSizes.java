package com.solvalio.booklet;

import com.solvalio.pdf.io.StringUtil;

import java.awt.Dimension;

/**
 * Utility class for defining page sizes in PDF documents.
 */
public class PageSizes {

	/**
	 * String specifying the A3 paper size (297mm x 420mm)
	 */
	public static final String PAPER_A3 = "A3";

	/**
	 * String specifying A4 paper size (210mm x 297mm)
	 */
	public static final String PAPER_A4 = "A4";

	/**
	 * String specifying A5 paper size (148mm x 210mm)
	 */
	public static final String PAPER_A5 = "A5";

	/**
	 * String specifying paper size B5 (JIS) 182mm x 257mm
	 */
	public static final String PAPER_B5_JIS = "B5 (JIS)";

	/**
	 * String specifying paper size B4 (JIS) 257mm x 364mm
	 */
	public static final String PAPER_B4_JIS = "B4 (JIS)";

	/**
	 * String specifying paper size Executive = 7.3in x 10.5in
	 */
	public static final String PAPER_EXECUTIVE = "Executive";

	/**
	 * String specifying paper size Legal = 8.5in x 14in
	 */
	public static final String PAPER_LEGAL = "Legal";

	/**
	 * String specifying paper size Letter = 8.5in x 11in
	 */
	public static final String PAPER_LETTER = "Letter";

	/**
	 * String specifying paper size Tabloid = 11in x 17in
	 */
	public static final String PAPER_TABLOID = "Tabloid";

	/**
	 * String specifying paper size B5 - ISO 176 X 250 mm
	 */
	public static final String PAPER_B5_ISO = "B5 (ISO)";
	
	/**
	 * String specifying paper size B4 - ISO 250 X 353.00 mm
	 */
	public static final String PAPER_B4_ISO = "B4 (ISO)";

	/**
	 * String specifying the page size is to be calculated by the application
	 */
	public static final String PAPER_CUSTOM = "Custom";

	/**
	 * Portrait orientation.
	 */
	public static final int PORTRAIT = 0;

	/**
	 * Landscape orientation.
	 */
	public static final int LANDSCAPE = 1;

	/**
	 * Points per inch (1 inch) in PDF.
	 */
	private static final double POINTS_PER_INCH = 72.0;

	/**
	 * Millimeter to point conversion.
	 */
	private static final double MM_TO_POINTS = POINTS_PER_INCH / 25.4;

	/**
	 * Reverses the order of the pages within each row of res
	 * 
	 * @param res
	 *            The pages to process
	 * @param width
	 *            the number of pages in a row
	 * @param rows
	 *            the number of rows
	 * @return An array of pages with each row reversed
	 */
	public static Page[] reverseRows(Page[] res, int width, int rows) {
		// Assumes res holds at least width * rows pages; entries past that stay null in the
		// result. With width 3, row 1 maps res[5], res[4], res[3] to ret[3], ret[4], ret[5].
		Page[] ret = new Page[res.length];
		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < width; i++) {
				ret[i + j * width] = res[width - 1 - i + j * width];
			}
		}
		return ret;
	}

	/**
	 * Search an <code>Object[][]</code> array to find an object.
	 * 
	 * @param ArrayOfObject
	 *            an array containing objects
	 * @param objToLookFor
	 *            the object you are searching for
	 * @return the first dimension of the array where the object was found, or -1
	 */
	public static int indexOf(Object[][] ArrayOfObject, Object objToLookFor) {

		// A null target matches nothing, so the result is -1 even if the array holds null entries.
		if (objToLookFor != null) {

			for (int curArray = 0; curArray < ArrayOfObject.length; curArray++) {

				for (int curObject = 0; curObject < ArrayOfObject[curArray].length; curObject++) {

					if (objToLookFor.equals(ArrayOfObject[curArray][curObject])) {
						// Returns the outer index of the first match; later duplicates are never
						// reported.
						return curArray;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Get the Dimension of a named paper size.
	 * 
	 * @param paperName
	 *            String, name of paperEnumeration, one of the PageSizes.PAPER_
	 *            constants.
	 * @param orientation
	 *            int, PageSizes.LANDSCAPE or PageSizes.PORTRAIT.
	 * 
	 * @return Dimension of the named paper size representing The width in x and
	 *         height in y.
	 */
	public static Dimension getPageSize(String paperName, int orientation) {
		Dimension size = new Dimension();

		// Unknown names, including PAPER_CUSTOM and null, fall through and leave the size at 0 x
		// 0.
		if (StringUtil.isEqual(paperName, PAPER_LETTER)) {
			// Letter is 8.5 x 72 = 612 by 11 x 72 = 792 points.
			size.setSize(8.5 * POINTS_PER_INCH, 11 * POINTS_PER_INCH);
		} else if (StringUtil.isEqual(paperName, PAPER_EXECUTIVE)) {
			// Dimension stores ints, so fractional point values are truncated when set.
			size.setSize(7.3 * POINTS_PER_INCH, 10.5 * POINTS_PER_INCH);
		} else if (StringUtil.isEqual(paperName, PAPER_LEGAL)) {
			size.setSize(8.5 * POINTS_PER_INCH, 14 * POINTS_PER_INCH);
		} else if (StringUtil.isEqual(paperName, PAPER_TABLOID)) {
			size.setSize(11 * POINTS_PER_INCH, 17 * POINTS_PER_INCH);
		} else if (StringUtil.isEqual(paperName, PAPER_A3)) {
			// 297mm x 420mm
			size.setSize(841.8897637795277, 1190.5511811023623);
		} else if (StringUtil.isEqual(paperName, PAPER_A4)) {
			// 210mm x 297mm
			size.setSize(595.2755905511812, 841.8897637795277);
		} else if (StringUtil.isEqual(paperName, PAPER_A5)) {
			// 148mm x 210mm
			size.setSize(419.52755905511816, 595.2755905511812);
		} else if (StringUtil.isEqual(paperName, PAPER_B5_JIS)) {
			// 182mm x 257mm
			size.setSize(515.9055118110236, 728.5039370078741);
		} else if (StringUtil.isEqual(paperName, PAPER_B4_JIS)) {
			// 257mm x 364mm
			size.setSize(728.5039370078741, 1031.8110236220473);
		} else if (StringUtil.isEqual(paperName, PAPER_B5_ISO)) {
			// 176mm x 250mm
			size.setSize(498.8976377952756, 708.6614173228347);
		} else if (StringUtil.isEqual(paperName, PAPER_B4_ISO)) {
			// 250mm x 353mm
			size.setSize(708.6614173228347, 1000.6299212598426);
		}

		// If they want landscape flip the dimensions
		if (orientation == LANDSCAPE) {
			// Swapping is only done for LANDSCAPE; any other orientation value is treated as
			// portrait.
			size.setSize(size.getHeight(), size.getWidth());
		}
		return size;
	}

	/**
	 * Array of paper size names.
	 * 
	 * @return array of paperEnumeration names.
	 */
	public static String[] getPaperNames() {
		// A new array is built on each call, so callers may change it freely; the order here is
		// the display order.
		return new String[] { PAPER_A3, PAPER_A4, PAPER_A5, PAPER_B5_JIS, PAPER_B4_JIS, PAPER_EXECUTIVE, PAPER_LEGAL, PAPER_LETTER,
				PAPER_TABLOID, PAPER_B5_ISO, PAPER_B4_ISO, PAPER_CUSTOM };
	}
}
