/*
 * Adapts a FontMetrics2 for text turned a quarter turn: rectangles and points coming out of the
 * delegate are rotated by +90 degrees, while points passed in are rotated by -90 degrees before
 * the delegate sees them, so the delegate always works in its own space. Text, index, line count
 * and line height queries go through unchanged.
 */
package com.solvalio.font3;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

//-- Wraps metrics with a quarter turn: results are rotated, incoming points are rotated back first.
public class RotatedFontMetrics implements FontMetrics2 {
	
	private FontMetrics2 delegate;
	
	public RotatedFontMetrics(FontMetrics2 delegate) {
		this.delegate = delegate;
	}

	@Override
	public String getTextRange(int x, int y) {
		return delegate.getTextRange(x, y);
	}

	@Override
	public String getText() {
		return delegate.getText();
	}

	@Override
	public int getLineStart(int guessedHeight) {
		return delegate.getLineStart(guessedHeight);
	}

	@Override
	public int getLineEnd(int x) {
		return delegate.getLineEnd(x);
	}

	/**
	 * With (x,y) mapped to (-y,x), a box spanning x 0..10 and y 0..2 becomes x -2..0 and y 0..10;
	 * taking the turned shape's bounds gives it back as a Rectangle2D.
	 */
	@Override
	public Rectangle2D getLineBounds(int x) {
		Rectangle2D bounds = delegate.getLineBounds(x);
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(Math.PI / 2);
		Shape path = rotationTransform.createTransformedShape(bounds);
		return path.getBounds2D();
	}

	@Override
	public Point2D getPointAt(double angle) {
		Point2D vec = delegate.getPointAt(angle);
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(Math.PI / 2);
		// Writes the rotated point back into the object the delegate returned instead of making a
		// new one.
		rotationTransform.transform(vec, vec);
		return vec;
	}

	@Override
	public Rectangle2D getRangeBounds(int x, int y) {
		Rectangle2D bounds = delegate.getRangeBounds(x, y);
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(Math.PI / 2);
		Shape path = rotationTransform.createTransformedShape(bounds);
		return path.getBounds2D();
	}

	@Override
	public int getLineCount() {
		return delegate.getLineCount();
	}

	@Override
	public int getNearestIndex(Point2D p) {
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(-Math.PI / 2);
		// A rotated copy is passed on, so the caller's Point2D is left as it is.
		p = rotationTransform.transform(p, null);
		return delegate.getNearestIndex(p);
	}

	@Override
	public int getCaretIndex(Point2D p) {
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(-Math.PI / 2);
		p = rotationTransform.transform(p, null);
		return delegate.getCaretIndex(p);
	}

	@Override
	public int getIndexAt(Point2D p) {
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(-Math.PI / 2);
		p = rotationTransform.transform(p, null);
		return delegate.getIndexAt(p);
	}

	@Override
	public Rectangle2D getBounds() {
		Rectangle2D bounds = delegate.getBounds();
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(Math.PI / 2);
		Shape path = rotationTransform.createTransformedShape(bounds);
		return path.getBounds2D();
	}

	/**
	 * Splits the height of the delegate's bounds evenly over its lines, so height 60 over 3 lines
	 * gives 20; zero lines count as one, which avoids dividing by zero.
	 */
	@Override
	public double getTotalWidth() {
		int count = delegate.getLineCount();
		return delegate.getBounds().getHeight() / (count > 0 ? count : 1);
	}

	@Override
	public boolean isInside(Point2D p) {
		// As with the other point queries, the input is turned back by -90 degrees into the
		// delegate's space.
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(-Math.PI / 2);
		p = rotationTransform.transform(p, null);
		return delegate.isInside(p);
	}

	@Override
	public boolean isNearPoint(Point2D p) {
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(-Math.PI / 2);
		p = rotationTransform.transform(p, null);
		return delegate.isNearPoint(p);
	}

	@Override
	public int getLineHeight() {
		return delegate.getLineHeight();
	}

}
