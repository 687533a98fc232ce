/*
 * Reference areas that a horizontal position is measured against.
 */
package com.solvalio.h.layout;

public enum HorizontalRelativeTo {

	PAGE, MARGIN, COLUMN, CHARACTER

}
