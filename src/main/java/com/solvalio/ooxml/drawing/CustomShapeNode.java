package com.solvalio.ooxml.drawing;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A custom geometry that can be laid out into a given rectangle.
 */
public interface CustomShapeNode {

	/**
	 * The outline of the geometry scaled and moved into shapeRect.
	 */
	Shape fitToRect(Rectangle2D shapeRect);
}
