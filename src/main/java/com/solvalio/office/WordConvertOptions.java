package com.solvalio.office;

/**
 * Options of a Word (DOC, DOCX) conversion.
 */
public class WordConvertOptions extends OfficeConvertOptions {

	/**
	 * By default pictures above 300 DPI are resampled, and headings get no bookmarks.
	 */
	private int maxDPI = 300;
	private boolean createBookmarksForHeadings = false;

	/**
	 * Pictures with a higher resolution than this are resampled down to it.
	 */
	public int getMaxDPI() {
		return maxDPI;
	}

	/**
	 * Any int is stored as given; no range is checked.
	 */
	public void setMaxDPI(int maxDPI) {
		this.maxDPI = maxDPI;
	}

	/**
	 * Whether the PDF gets an outline entry for each heading paragraph.
	 */
	public boolean createBookmarksForHeadings() {
		return createBookmarksForHeadings;
	}

	public void setCreateBookmarksForHeadings(boolean createBookmarksForHeadings) {
		this.createBookmarksForHeadings = createBookmarksForHeadings;
	}
}
