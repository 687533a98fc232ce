package com.solvalio.pdf.annotation;

import java.awt.geom.Point2D;

import com.solvalio.pdf.annotations.PathPoints;

/**
 * A class representing a Point2D whose update notifies its owner that it's being edited.
 */
public class MovablePoint extends Point2D {

	private double x;
	private double y;
	private PathPoints owner;
	
	/**
	 * 
	 * @param owner the object to notify on point modification.
	 * @param x the initial x coordinate.
	 * @param y the initial y coordinate.
	 */
	public MovablePoint(PathPoints owner, double x, double y) {
		this.x = x;
		this.y = y;
		this.owner = owner;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	/**
	 * The arguments are stored as absolute coordinates, not offsets. Every change marks the owner
	 * modified, so the owner must not be null.
	 */
	@Override
	public void setLocation(double moveByX, double moveByY) {
		x = moveByX;
		y = moveByY;
		owner.setModified(true);
	}

}
