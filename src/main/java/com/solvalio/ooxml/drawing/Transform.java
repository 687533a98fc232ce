/*
 * Maps points and rectangles for a shape and reports whether drawing is clipped and flipped.
 */
package com.solvalio.ooxml.drawing;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public interface Transform {

	Point2D transformPoint(float x, float y, float width, float height);
	
	Rectangle2D transformRect(Rectangle2D rect);

	boolean isClipped();
	
	boolean isFlipped();
}
