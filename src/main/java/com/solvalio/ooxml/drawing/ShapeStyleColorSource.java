package com.solvalio.ooxml.drawing;

import java.awt.Color;

/**
 * The line and fill colors that a shape takes from its style references; null where the style
 * gives none.
 */
public interface ShapeStyleColorSource {

	/**
	 * Resolved from the style's line reference; null when the style gives none.
	 */
	Color getLineColor();

	Color getFillColor();
}
