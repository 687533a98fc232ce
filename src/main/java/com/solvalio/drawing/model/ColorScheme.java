/*
 * Looks up colours by name, index or theme type, and also supplies a default colour and theme
 * names.
 */
package com.solvalio.drawing.model;

import java.awt.Color;

public interface ColorScheme {

	Color getColorByName(String name);

	Color getDefaultColor();

	Color getColorAt(int index);
	
	Color getThemeColor(int type);

	String getThemeName(String name);
}
