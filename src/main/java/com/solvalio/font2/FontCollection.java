/*
 * Gives indexed access to SheetSource and PageSource objects, and either lookup may throw
 * OfficeException.
 */
package com.solvalio.font2;

import com.solvalio.office.OfficeException;

public interface FontCollection {

	public SheetSource getFont(int i) throws OfficeException;

	public PageSource getMetrics(int i) throws OfficeException;

}
