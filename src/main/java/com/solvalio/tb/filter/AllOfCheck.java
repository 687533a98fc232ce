package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

/**
 * This class is a filter indicating that both of its parameter filters must be matched
 * to satisfy this filter.
 */
public class AllOfCheck implements Filter {

	private Filter first;
	private Filter second;

	/**
	 * Both filters are stored without null checks. Evaluation order is first, then second.
	 */
	public AllOfCheck(Filter first, Filter second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean matches(FontContext context) throws PDFException {
		// Short-circuits, so the second filter is not evaluated when the first does not match.
		if(first.matches(context) && second.matches(context)) {
			return true;
		}

		return false;
	}
}
