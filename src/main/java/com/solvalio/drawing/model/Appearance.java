/*
 * Pairs a fill spec and a drawable with a flag saying whether it is rendered.
 */
package com.solvalio.drawing.model;

public interface Appearance {

	FillSpec getStyle();

	Drawable getDrawing();

	boolean isRendered();
}
