/*
 * Line-end style that also exposes an outline appearance, a colour and a width.
 */
package com.solvalio.drawing.model;

import com.solvalio.ooxml.drawing.LineEnds;

import java.awt.Color;

public interface FillStyle extends LineEnds {

	Appearance getOutline();

	@Override
	Color getColor();

	@Override
	float getWidth();
}
