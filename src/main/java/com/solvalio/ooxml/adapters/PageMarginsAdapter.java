/*
 * Exposes a worksheet's page margins through the LengthSet interface by reading the wrapped
 * CTPageMargins on each call. Each getter returns the stored value as is, with no unit conversion.
 * A null record passed to the constructor makes every getter throw NullPointerException.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.LengthSet;
import org.xlsx4j.sml.CTPageMargins;

public class PageMarginsAdapter implements LengthSet {
	
	private CTPageMargins pageMargins;
	
	public PageMarginsAdapter (CTPageMargins pageMargins) {
		this.pageMargins = pageMargins;
	}

	@Override
	public double getTopMargin() {
		return pageMargins.getTop();
	}

	@Override
	public double getBottomMargin() {
		return pageMargins.getBottom();
	}

	@Override
	public double getLeftMargin() {
		return pageMargins.getLeft();
	}

	@Override
	public double getRightMargin() {
		return pageMargins.getRight();
	}

	@Override
	public double getGutter() {
		return pageMargins.getHeader();
	}

	@Override
	public double getHeaderDistance() {
		return pageMargins.getFooter();
	}
}
