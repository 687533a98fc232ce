/*
 * Leaf drawing node that pairs a Painter with a bounds rectangle and a transform. draw applies the
 * transform around the painter and then restores the graphics transform. It does not translate by
 * its own x and y; a parent FigureGroup does that. Width, height and bounds are reported after the
 * transform, while getX and getY return the untransformed origin.
 */
package com.solvalio.shapes;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

public class PaintedFigure implements DrawingNode
{
	private TransformSource transform;

	private Rectangle2D bounds;

	private Painter painter;

	/**
	 * The bounds rectangle is held by reference, so setX and setY also change the caller's
	 * rectangle.
	 */
	public PaintedFigure( Rectangle2D bounds, Painter painter )
	{
		this.transform = TransformSource.IDENTITY;
		this.bounds = bounds;
		this.painter = painter;
	}

	@Override
	public void draw( Graphics2D g )
	{
		AffineTransform old = g.getTransform();
		g.transform( transform.getTransform() );
		painter.paint( g );
		// Restoring the saved transform keeps this figure's rotation and flips from affecting
		// nodes drawn afterwards.
		g.setTransform( old );
	}
	
	public void setTransform( TransformSource transform )
	{
		this.transform = transform;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.shapes.DrawingNode#getDrawingWidth()
	 */
	@Override
	public float getDrawingWidth()
	{
		return (float)getBounds().getWidth();
	}

	/* (non-Javadoc)
	 * @see com.solvalio.shapes.DrawingNode#getDrawingHeight()
	 */
	@Override
	public float getDrawingHeight()
	{
		return (float)getBounds().getHeight();
	}

	/* (non-Javadoc)
	 * @see com.solvalio.shapes.DrawingNode#setX(float)
	 */
	@Override
	public void setX( float x )
	{
		bounds.setRect( x, bounds.getY(), bounds.getWidth(), bounds.getHeight() );
	}

	/* (non-Javadoc)
	 * @see com.solvalio.shapes.DrawingNode#setY(float)
	 */
	@Override
	public void setY( float y )
	{
		bounds.setRect( bounds.getX(), y, bounds.getWidth(), bounds.getHeight() );
	}

	/* (non-Javadoc)
	 * @see com.solvalio.shapes.DrawingNode#getX()
	 */
	@Override
	public float getX()
	{
		return (float)bounds.getX();
	}

	/* (non-Javadoc)
	 * @see com.solvalio.shapes.DrawingNode#getY()
	 */
	@Override
	public float getY()
	{
		return (float)bounds.getY();
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.shapes.DrawingNode#getDrawingChildren()
	 */
	@Override
	public List<DrawingNode> getDrawingChildren()
	{
		// A leaf reports itself as its only drawing child, which lets
		// FigureGroup.getDrawingChildren flatten a tree into its painted figures; the returned
		// list cannot be modified.
		return Collections.singletonList( (DrawingNode)this );
	}

	/**
	 * @return The bounds after applying the transform.
	 */
	@Override
	public Rectangle2D getBounds()
	{
		// Returns the axis-aligned box around the transformed bounds; a square rotated 45 degrees
		// reports a box about 1.41 times as wide.
		return transform.getTransform().createTransformedShape( bounds ).getBounds2D();
	}

}
