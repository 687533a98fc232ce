/*
 * Builds an AWT shape from the bounding rectangle it is given.
 */
package com.solvalio.h.shape;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public interface ShapeGeometry {

	Shape createShape(Rectangle2D bounds);

}
