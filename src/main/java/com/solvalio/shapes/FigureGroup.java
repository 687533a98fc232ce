/*
 * Drawing node that holds child nodes at offsets within its own bounds. draw applies the group
 * transform once, then for each child translates by the child's x and y, draws it, and resets to
 * the post-group state so offsets never accumulate. Size and bounds are reported after the
 * transform, and getDrawingChildren flattens nested groups into their leaf nodes.
 */
package com.solvalio.shapes;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class FigureGroup implements DrawingNode
{
	private List<DrawingNode> children = new ArrayList<DrawingNode>();
	
	private Rectangle2D bounds;
	private TransformSource transform;

	/**
	 * Keeps the given rectangle itself, so setX and setY change the caller's rectangle as well.
	 */
	public FigureGroup( Rectangle2D bounds )
	{
		this.bounds = bounds;
		this.transform = TransformSource.IDENTITY;
	}
	
	public void add( DrawingNode child )
	{
		children.add( child );
	}
	
	public void setTransform( TransformSource tx )
	{
		this.transform = tx;
	}

	@Override
	public void draw( Graphics2D g )
	{
		AffineTransform old = g.getTransform();
		g.transform( transform.getTransform() );
		// Saved after the group transform so each child starts from the same base; without the
		// reset, the second child would also be offset by the first child's x and y.
		AffineTransform old2 = g.getTransform();
		for ( DrawingNode node : children )
		{
			g.translate( node.getX(), node.getY() );
			node.draw( g );
			g.setTransform( old2 );
		}
		g.setTransform( old );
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
		List<DrawingNode> list = new ArrayList<DrawingNode>();
		for ( DrawingNode figure : children )
		{
			// Only the children's leaves are collected; the group itself never appears in the
			// result, and a PaintedFigure child contributes itself.
			list.addAll( figure.getDrawingChildren() );
		}
		
		return list;
	}

	/**
	 * @return The bounds after applying the transform.
	 */
	@Override
	public Rectangle2D getBounds()
	{
		// Maps the untransformed bounds through the transform and takes the enclosing axis-aligned
		// box, so a rotated group reports a larger box than its own rectangle.
		return transform.getTransform().createTransformedShape( bounds ).getBounds2D();
	}

}
