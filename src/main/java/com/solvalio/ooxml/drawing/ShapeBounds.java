/*
 * Bounds extended with width and height scale factors and left and top insets.
 */
package com.solvalio.ooxml.drawing;

public interface ShapeBounds extends Bounds {
	float getWidthScale();
	
	float getHeightScale();
	
	float getLeftInset();
	
	float getTopInset();
}
