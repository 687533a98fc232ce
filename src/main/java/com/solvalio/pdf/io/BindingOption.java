package com.solvalio.pdf.io;

/** The edge a printed booklet is bound on. */
public enum BindingOption {
	/**
	 * Only left and right binding exist; no top or bottom edge is offered.
	 */
	LEFT_EDGE, RIGHT_EDGE
}
