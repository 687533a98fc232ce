/*
 * Style entry with an opacity, a name, a colour and a colour that depends on the scheme.
 */
package com.solvalio.drawing.model;

import java.awt.Color;

public interface StyleEntry {

	float getOpacity();

	String getName();

	Color getColor();

	Color getColorFor(ColorScheme colors);
}
