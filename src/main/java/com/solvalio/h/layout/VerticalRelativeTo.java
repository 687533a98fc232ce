package com.solvalio.h.layout;

/**
 * Reference areas that a vertical position is measured against.
 */
public enum VerticalRelativeTo {

	PAGE, MARGIN, PARAGRAPH, LINE

}
