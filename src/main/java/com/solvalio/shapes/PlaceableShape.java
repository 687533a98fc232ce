package com.solvalio.shapes;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A PlaceableShape is a positioned drawing primitive backed by a shape.
 */
public interface PlaceableShape
{
	/**
	 * Paints the shape at its current position.
	 */
	public abstract void paint( Graphics2D g );

	public abstract float getY();

	public abstract void setY( float y );

	public abstract float getX();

	public abstract float getWidth();

	public abstract float getHeight();

	public abstract void setX( float x );

	public abstract Shape getShape();

}
