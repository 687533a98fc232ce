package com.solvalio.ooxml;

/**
 * The headers and footers of a worksheet. A part that is not given is null.
 */
public interface HeaderFooter {

	boolean isDifferentFirstPage();

	boolean isDifferentEvenOdd();

	/**
	 * The default header and footer serve odd pages, and all pages when neither flag is set.
	 */
	HeaderFooterText getDefaultHeader();

	HeaderFooterText getDefaultFooter();

	HeaderFooterText getEvenPageHeader();

	HeaderFooterText getEvenPageFooter();

	HeaderFooterText getFirstPageHeader();

	HeaderFooterText getFirstPageFooter();
}
