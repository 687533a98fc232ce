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
	public String getNameAt(int x, int y) {
		return delegate.getNameAt(x, y);
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public int getWidth(int guessedHeight) {
		return delegate.getWidth(guessedHeight);
	}

	@Override
	public int getHeightAt(int x) {
		return delegate.getHeightAt(x);
	}

	@Override
	public Rectangle2D getBoundsAt(int x) {
		Rectangle2D bounds = delegate.getBoundsAt(x);
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(Math.PI / 2);
		Shape path = rotationTransform.createTransformedShape(bounds);
		// The bounds of the rotated rectangle, whose width and height swap.
		return path.getBounds2D();
	}

	@Override
	public Point2D getVector(double angle) {
		Point2D vec = delegate.getVector(angle);
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(Math.PI / 2);
		rotationTransform.transform(vec, vec);
		return vec;
	}

	@Override
	public Rectangle2D getBoundsAt(int x, int y) {
		Rectangle2D bounds = delegate.getBoundsAt(x, y);
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(Math.PI / 2);
		Shape path = rotationTransform.createTransformedShape(bounds);
		return path.getBounds2D();
	}

	@Override
	public int getCount() {
		return delegate.getCount();
	}

	@Override
	public int indexAt(Point2D p) {
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(-Math.PI / 2);
		// The point is rotated in place, so the caller's Point2D is changed.
		rotationTransform.transform(p, p);
		return delegate.indexAt(p);
	}

	@Override
	public int lastIndexAt(Point2D p) {
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(-Math.PI / 2);
		rotationTransform.transform(p, p);
		return delegate.lastIndexAt(p);
	}

	@Override
	public int nearestIndex(Point2D p) {
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(-Math.PI / 2);
		rotationTransform.transform(p, p);
		return delegate.nearestIndex(p);
	}

	@Override
	public Rectangle2D getBounds() {
		Rectangle2D bounds = delegate.getBounds();
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(Math.PI / 2);
		Shape path = rotationTransform.createTransformedShape(bounds);
		return path.getBounds2D();
	}

	@Override
	public double getAverageHeight() {
		int count = delegate.getCount();
		// Uses the unrotated delegate height divided by count, guarding against zero.
		return delegate.getBounds().getHeight() / (count > 0 ? count : 1);
	}

	@Override
	public boolean containsPoint(Point2D p) {
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(-Math.PI / 2);
		rotationTransform.transform(p, p);
		return delegate.containsPoint(p);
	}

	@Override
	public boolean isAbove(Point2D p) {
		AffineTransform rotationTransform = AffineTransform.getRotateInstance(-Math.PI / 2);
		rotationTransform.transform(p, p);
		return delegate.isAbove(p);
	}

	@Override
	public int getFlags() {
		return delegate.getFlags();
	}

}
