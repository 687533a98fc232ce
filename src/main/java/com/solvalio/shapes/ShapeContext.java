/*
 * Gives shapes the bounds, current transform, layout settings and rotated flag to build against.
 * GroupDrawable sets a transform before building its children and calls endEdit after them.
 */
package com.solvalio.shapes;

import com.solvalio.ib.layout.LayoutSettings;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public interface ShapeContext {

	Rectangle2D getBounds();

	void setTransform(AffineTransform transform);

	void endEdit();

	AffineTransform getTransform();

	LayoutSettings getStyle();

	boolean isRotated();

}
