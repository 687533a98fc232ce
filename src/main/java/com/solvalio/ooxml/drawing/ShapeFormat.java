package com.solvalio.ooxml.drawing;

import com.solvalio.ooxml.geometry.ShapeRequest;
import com.solvalio.shapes.ShapeBuilder;

import java.awt.Color;

/**
 * Format of one shape: bounds, fill, line, flips and visibility. It also holds a color filter
 * builder and a transform request.
 */
public interface ShapeFormat {

	Bounds getBounds();

	ShapeBuilder getColorFilter();

	CustomShapeNode getFill();

	Color getLineColor();

	Color getFillColor();

	LineEnds getLineStyle();

	boolean isFlippedHorizontally();

	boolean isFlippedVertically();

	boolean isHidden();

	ShapeRequest getTransform();
}
