/*
 * Presents a worksheet's CTHeaderFooter through the HeaderFooter interface. The two flags are
 * passed straight through, and each of the six text getters reads one string from the element and
 * hands it to wrap, so a part the sheet does not give comes back as null rather than as an empty
 * text object.
 */
package com.solvalio.ooxml.adapters;

import com.solvalio.ooxml.HeaderFooter;
import com.solvalio.ooxml.HeaderFooterText;

import org.xlsx4j.sml.CTHeaderFooter;

/**
 * Wraps the headerFooter element of a worksheet.
 */
public class HeaderFooterAdapter implements HeaderFooter {

	private CTHeaderFooter headerFooter;

	public HeaderFooterAdapter(CTHeaderFooter headerFooter) {
		this.headerFooter = headerFooter;
	}

	@Override
	public boolean isDifferentFirstPage() {
		return headerFooter.isDifferentFirst();
	}

	@Override
	public boolean isDifferentEvenOdd() {
		return headerFooter.isDifferentOddEven();
	}

	@Override
	public HeaderFooterText getDefaultHeader() {
		// The odd-page strings are what the default getters return, since the interface has no
		// odd-page getters of its own.
		return wrap(headerFooter.getOddHeader());
	}

	@Override
	public HeaderFooterText getDefaultFooter() {
		return wrap(headerFooter.getOddFooter());
	}

	@Override
	public HeaderFooterText getEvenPageHeader() {
		return wrap(headerFooter.getEvenHeader());
	}

	@Override
	public HeaderFooterText getEvenPageFooter() {
		return wrap(headerFooter.getEvenFooter());
	}

	@Override
	public HeaderFooterText getFirstPageHeader() {
		return wrap(headerFooter.getFirstHeader());
	}

	@Override
	public HeaderFooterText getFirstPageFooter() {
		return wrap(headerFooter.getFirstFooter());
	}

	/**
	 * A part that is not given stays null.
	 */
	private static HeaderFooterText wrap(final String text) {
		if (text == null) {
			return null;
		}
		// Each call builds a new wrapper that only holds the string; nothing is cached, so two
		// calls give distinct objects with equal text.
		return new HeaderFooterText() {
			@Override
			public String getText() {
				return text;
			}
		};
	}
}
