/*
 * Translates a worksheet's page setup record into the PageSetup interface, casting paper size and
 * scale to int and mapping the orientation and page-order enums onto the program's own. Both enum
 * getters return null when the attribute is absent and fall back to a fixed constant for any
 * unlisted value.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.PageSetup;
import org.xlsx4j.sml.CTPageSetup;
import org.xlsx4j.sml.STOrientation;
import org.xlsx4j.sml.STPageOrder;

public class PageSetupAdapter implements PageSetup {
	private CTPageSetup pageSetup;
	
	public PageSetupAdapter (CTPageSetup pageSetup) {
		this.pageSetup = pageSetup;
	}

	@Override
	public int getPaperSize() {
		return (int) pageSetup.getPaperSize();
	}

	@Override
	public Orientation getOrientation() {
		STOrientation tmp = pageSetup.getOrientation();
		if (tmp != null) {
			// DEFAULT shares the default branch, so it and any other unlisted constant map to
			// Orientation.Default.
			switch (tmp) {
			case PORTRAIT: return Orientation.Portrait;
			case LANDSCAPE: return Orientation.Landscape;
			case DEFAULT: 
			default: return Orientation.Default;
			}
		}
		return null;
	}

	@Override
	public PageOrder getPageOrder() {
		STPageOrder tmp = pageSetup.getPageOrder();
		if (tmp != null) {
			switch (tmp) {
			case DOWN_THEN_OVER: return PageOrder.DownThenOver;
			case OVER_THEN_DOWN: return PageOrder.OverThenDown ;
			// Any unlisted page-order constant maps to DownThenOver, the same as DOWN_THEN_OVER.
			default: return PageOrder.DownThenOver;
			}
		}
		return null;
	}

	@Override
	public int getScale() {
		return (int) pageSetup.getScale();
	}

}
