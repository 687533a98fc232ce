/*
 * Read-only accessors for a box's position, size and rotation, as floats.
 */
package com.solvalio.ooxml.drawing;

public interface Bounds {

	float getX();
	
	float getY();
	
	float getWidth();
	
	float getHeight();
	
	float getRotation();
}
