/*
 * Paints itself into given bounds using a colour scheme, and lists its style entries.
 */
package com.solvalio.drawing.model;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.List;

public interface Drawable {

	List<StyleEntry> getStyles();

	void draw(Graphics2D g, Shape bounds, ColorScheme colors);
}
