/*
 * Supplies the drawable style and colour used for a border.
 */
package com.solvalio.layout;

import com.solvalio.ooxml.drawing.Drawable;

import java.awt.Color;

public interface Borderable {
	Drawable getBorderStyle();
	Color getBorderColor();
}
