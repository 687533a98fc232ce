/*
 * Turns a figure description into a drawable node. build may lay out text and resize the rectangle
 * to it, then chooses a painter and wraps it in a PaintedFigure with a rotation and flip
 * transform. When text exists, build places the figure and the text under one FigureGroup.
 * Subclasses supply the geometry, stroke, fill, flips and text layout through the abstract hooks,
 * which are read each time build runs. The painter follows a fixed precedence: an outline drawer
 * from getPathDrawer first, then the Shape from createShape, then a plain fill of the rectangle
 * when text is present.
 */
package com.solvalio.shapes;

import com.solvalio.ib.layout2.TextLayout2;
import com.solvalio.office.OfficeException;
import com.solvalio.ooxml.drawing.Transform;
import com.solvalio.ooxml.geometry.ShapeOutline;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public abstract class AbstractFigure implements Figure
{
	protected abstract Shape createShape( Rectangle2D rect );
	
	protected abstract boolean hasStroke();
	protected abstract Color getStrokeColor();
	protected abstract boolean hasFill();
	protected abstract Color getFillColor();
	protected abstract float getStrokeWidth();
	
	protected abstract boolean hasHorizontalFlip();
	
	protected abstract boolean hasVerticalFlip();
	
	protected abstract TextLayout2 layout( ShapeContext ctx, Rectangle2D rect, Rectangle2D fixed, float sx, float sy, float rot ) throws OfficeException;

	/**
	 * Combines the stroke and fill hooks into one ShapePainter: both give a CompositePainter, one
	 * gives that painter alone, and neither leaves ShapePainter.DEFAULT. A stroke or fill flag
	 * whose colour is null counts as absent.
	 */
	private ShapePainter createPainter( float sx, float sy )
	{
		ShapePainter painter = ShapePainter.DEFAULT;

		StrokePainter o = null;
		// set outline based on 'stroke'
		if ( hasStroke() )
		{
			Color outlineColor = getStrokeColor();
			if ( outlineColor != null )
			{
				float width = getStrokeWidth();
				if ( ( sx != 0.0f ) && ( sy != 0.0f ) )
				{
					// Divides by the mean of the absolute scale factors so the line keeps about
					// its set width after RotationTransform scales the drawing; for width 3, sx 2
					// and sy 4 the stroke becomes 3 / 3 = 1. A zero scale on either axis skips the
					// division.
					width /= (Math.abs( sx ) + Math.abs( sy ))  / 2;
				}
				
				o = new StrokePainter( outlineColor, width );
			}
		}
		
		SolidColorPainter f = null;
		// set fill based on 'fill'
		if ( hasFill() )
		{
			Color faceColor = getFillColor();
			if ( faceColor != null )
			{
				f = new SolidColorPainter( faceColor );
			}
		}

		if ( ( o != null ) )
		{
			if ( f != null )
			{
				painter = new CompositePainter( f, o );
			}
			else
			{
				painter = o;
			}
		}
		else if ( f != null )
		{
			painter = f;
		}

		return painter;
	}
	
	/**
	 * Returning null here makes build fall through to createShape; a subclass that returns an
	 * outline drawer makes build use OutlinePainter instead.
	 */
	public ShapeOutline getPathDrawer( Rectangle2D rect )
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.shapes.Figure#build(com.solvalio.shapes.ShapeContext, java.awt.geom.Rectangle2D, float, float)
	 */
	@Override
	public DrawingNode build( ShapeContext ctx, Rectangle2D rect, float sx, float sy ) throws OfficeException
	{
		// layout receives the rectangle after getLayoutOptions transforms it (identity unless
		// overridden), while rect itself is passed on unchanged.
		TextLayout2 layout = layout( ctx, rect, getLayoutOptions().transformRect( rect ), sx, sy, getRotation() );
		// Fix width and height with layout if needed.
		if ( layout != null )
		{
			float w = layout.getWidth();
			float h = layout.getHeight();
			// Keeps the origin but takes width and height from the text layout, so the shape,
			// transform and group below are all sized to the text; this changes the caller's
			// rectangle.
			rect.setFrame( rect.getX(), rect.getY(), w, h );
		}
		
		// Build shape for rect.
		ShapeOutline pathDrawer = getPathDrawer( rect );
		
		Shape shape = createShape( rect );
		
		// Stays EMPTY when there is no outline drawer, no shape, and no fill-with-text case.
		Painter painter = Painter.EMPTY;
		
		if ( pathDrawer != null )
		{
			painter = createStrokedPainter( pathDrawer, sx, sy );
		}
		else if ( shape != null )
		{
			ShapePainter shapePainter = createPainter( sx, sy );
			painter = new ShapePaint( shape, shapePainter );
		}
		else if ( hasFill() && ( layout != null ) )
		{
			Color c = getFillColor();
			if ( c != null )
			{
				painter = new ShapePaint( rect, new SolidColorPainter( c ) );
			}
		}
		
		// Create drawable for new rect.
		PaintedFigure paintedFigure = new PaintedFigure( rect, painter );
		// Only the figure gets this transform; the group created below keeps the identity
		// transform set by its constructor.
		paintedFigure.setTransform( createTransform( rect, sx, sy ) );
		
		DrawingNode node = paintedFigure;
		
		if ( layout != null )
		{
			// Group shape and layout together.
			FigureGroup group = new FigureGroup( new Rectangle2D.Float( (float)rect.getX(), (float)rect.getY(), (float)rect.getWidth(), (float)rect.getHeight() ) );
			// The group's rectangle was copied from rect before these calls, because PaintedFigure
			// holds rect itself and zeroing its origin also zeroes rect; the group keeps the real
			// position while FigureGroup.draw translates this child by 0,0.
			paintedFigure.setX( 0 );
			paintedFigure.setY( 0 );
			group.add( paintedFigure );
			
			group.add( layout );
			return group;
		}
		
		return node;
	}

	/**
	 * Builds the OutlinePainter used when getPathDrawer supplies a drawer; the width is divided by
	 * the mean of |sx| and |sy| as in createPainter, but only when a stroke colour exists. It does
	 * not consult hasStroke or hasFill.
	 */
	private Painter createStrokedPainter( ShapeOutline drawer, float sx, float sy )
	{
		float width = getStrokeWidth();
		Color outlineColor = getStrokeColor();
		if ( ( outlineColor != null ) && ( sx != 0.0f ) && ( sy != 0.0f ) )
		{				
			width /= (Math.abs( sx ) + Math.abs( sy ) ) / 2f;
		}
		
		Color faceColor = getFillColor();
		return new OutlinePainter( drawer, outlineColor, width, faceColor );
	}
	
	protected Transform getLayoutOptions()
	{
		return new com.solvalio.ooxml.drawing.IdentityTransform();
	}

	/**
	 * Starts from rotation and scaling about the rectangle's centre, then wraps that for a
	 * horizontal mirror and then a vertical flip; FlipYTransform post-concatenates onto the inner
	 * transform, so the vertical flip acts on local coordinates before the rotation.
	 */
	private TransformSource createTransform( Rectangle2D rect, float sx, float sy )
	{
		TransformSource transformSource = new RotationTransform( rect, getRotation(), sx, sy );
		
		//transform it as needed
		if ( hasHorizontalFlip() ) transformSource = new MirroredTransform( rect, transformSource );
		if ( hasVerticalFlip() ) transformSource = new FlipYTransform( rect, transformSource );
		
		return transformSource;
	}

	/**
	 * Paints through a ShapeOutline, which receives both the fill and outline colours, under a
	 * round-capped, round-joined stroke of the scaled width; the previous stroke is restored
	 * afterwards so later painting is unaffected.
	 */
	private static class OutlinePainter implements Painter
	{
		private ShapeOutline drawer;
		private Color outlineColor;
		private float width;
		private Color faceColor;

		public OutlinePainter( ShapeOutline drawer, Color outlineColor, float width, Color faceColor )
		{
			this.drawer = drawer;
			this.outlineColor = outlineColor;
			this.width = width;
			this.faceColor = faceColor;
		}

		/* (non-Javadoc)
		 * @see com.solvalio.shapes.Painter#paint(java.awt.Graphics2D)
		 */
		@Override
		public void paint( Graphics2D g )
		{
			Stroke old = g.getStroke();
			g.setStroke( new BasicStroke( width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND ) );
			drawer.draw( g, faceColor, outlineColor );
			g.setStroke( old );
		}
	}
}
