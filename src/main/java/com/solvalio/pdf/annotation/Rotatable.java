/*
 * A contract for shapes that expose their points and local bounds that can be read and replaced.
 */
package com.solvalio.pdf.annotation;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public interface Rotatable {
	Point2D[] getPoints();

	void setLocalShapeBounds(Rectangle2D newBounds);

	Rectangle2D getLocalShapeBounds();
}
