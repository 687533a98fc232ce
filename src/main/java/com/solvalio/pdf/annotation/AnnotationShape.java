package com.solvalio.pdf.annotation;

import com.solvalio.pdf.font3.FontMetrics2;
import com.solvalio.pdf.font3.TextRunView;

import java.awt.Shape;

/**
 * Geometry and styling values of a shape, together with a factory for
 * handles placed over text runs.
 */
public interface AnnotationShape {
	double getAreaWidth();

	int getFillAlpha();

	int getStrokeWidth();

	int getCapStyle();

	int getJoinStyle();

	int getDashPhase();

	String getFontName();

	/**
	 * The outline is the shape used for drawing; isFilled tells whether its interior is painted.
	 */
	java.awt.Shape getOutline();

	boolean isFilled();

	/**
	 * Creates a handle for this shape over the given run.
	 *
	 * @param range the text run associated with this shape
	 * @param x     the horizontal offset
	 * @param ty    the vertical offset
	 */
	FontMetrics2 createHandle(TextRunView range, float x, float ty);
}
