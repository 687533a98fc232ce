package com.solvalio.ooxml;

/**
 * A pattern fill; its foreground color is the cell background of a solid fill.
 */
public interface Fill {

	/**
	 * For a solid fill this color, not a background color, fills the cell.
	 */
	Color2 getForegroundColor();
}
