/*
 * Pairs a shape's bounds, with scales and insets, with a rotation value.
 */
package com.solvalio.ooxml.drawing;

public interface Placement {

	ShapeBounds getBounds();
	
	float getRotation();
}
