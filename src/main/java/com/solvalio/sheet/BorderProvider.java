/*
 * Exposes a border style for each of the four cell edges.
 */
package com.solvalio.sheet;

import com.solvalio.bb.layout.BorderStyle;

public interface BorderProvider {
	BorderStyle getLeftBorder();
	BorderStyle getTopBorder();
	BorderStyle getRightBorder();
	BorderStyle getBottomBorder();

}
