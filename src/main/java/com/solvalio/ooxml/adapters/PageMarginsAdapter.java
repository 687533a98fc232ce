package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.LengthSet;
import org.xlsx4j.sml.CTPageMargins;

/**
 * Passes the page margin values straight through, in whatever units the document stores.
 */
public class PageMarginsAdapter implements LengthSet {
	
	private CTPageMargins pageMargins;
	
	public PageMarginsAdapter (CTPageMargins pageMargins) {
		this.pageMargins = pageMargins;
	}

	@Override
	public double getLeft() {
		return pageMargins.getLeft();
	}

	@Override
	public double getRight() {
		return pageMargins.getRight();
	}

	@Override
	public double getTop() {
		return pageMargins.getTop();
	}

	@Override
	public double getBottom() {
		return pageMargins.getBottom();
	}

	@Override
	public double getHeader() {
		return pageMargins.getHeader();
	}

	@Override
	public double getFooter() {
		return pageMargins.getFooter();
	}
}
