/*
 * Position data made of an offset, a size, a rotation, and clipped and rotated flags.
 */
package com.solvalio.drawing.model;

import java.awt.geom.Point2D;

public interface Positioning {

	boolean isClipped();

	boolean isRotated();

	float getRotation();

	Point2D getOffset();

	Point2D getSize();
}
