/*
 * Path geometry given by four points, a weight, and closed and filled flags.
 */
package com.solvalio.drawing.model;

import java.awt.geom.Point2D;

public interface PathGeometry {

	Point2D getOrigin ();

	Point2D getCenter ();

	Point2D getEndpoint ();

	Point2D getCorner ();

	double getWeight ();

	boolean isClosed ();

	boolean isFilled ();
	
}
