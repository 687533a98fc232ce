/*
 * Resolves a colour, or its text form, against a colour scheme.
 */
package com.solvalio.drawing.model;

import java.awt.Color;

public interface ColorResolver {

	Color resolveColor(ColorScheme map, NameResolver names);

	String resolveText(ColorScheme map);
}
