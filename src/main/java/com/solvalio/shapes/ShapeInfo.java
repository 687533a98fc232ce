/*
 * Describes a shape's bounds, visibility, whether it is closed or filled, and its stroke width.
 */
package com.solvalio.shapes;

import java.awt.geom.Rectangle2D;

public interface ShapeInfo {

	Rectangle2D getBounds();

	boolean isVisible();

	boolean isClosed();

	boolean isFilled();

	double getStrokeWidth();

}
