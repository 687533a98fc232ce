/*
 * Queries over laid-out text: mapping character indices to lines, points and bounds, mapping
 * points back to indices, and giving the whole text's width, bounds and line height.
 */
package com.solvalio.font3;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public interface FontMetrics2 {

	public String getTextRange(int start, int end);
	public String getText();
	public int getLineStart(int index);
	public int getLineEnd(int index);
	public Rectangle2D getLineBounds(int i);
	/**
	 * Takes a double, so the index need not be a whole number.
	 */
	public Point2D getPointAt(double index);
	public Rectangle2D getRangeBounds(int start, int end);
	public int getLineCount();
	public int getNearestIndex(Point2D pt);
	public int getCaretIndex(Point2D pt);
	public int getIndexAt(Point2D pt);
	public Rectangle2D getBounds();
	public double getTotalWidth();
	
	public boolean isInside(Point2D base);

	public boolean isNearPoint(Point2D base);

	public int getLineHeight();

}
