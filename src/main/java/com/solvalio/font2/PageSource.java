/*
 * Supplies a page count and, per page number, a FontFileSource.
 */
package com.solvalio.font2;

import com.solvalio.office.OfficeException;

public interface PageSource {

	
	FontFileSource getPage(int pageNo) throws OfficeException;

	int getPageCount();
	
}
