package com.solvalio.pdf.io;

/** The order in which several pages fill the cells of a printed sheet. */
public enum PageOrderOption {
	/**
	 * Unlike PageablePages.Mode, there are no reversed orders here.
	 */
	HORIZONTAL, VERTICAL
}
