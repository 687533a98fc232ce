/*
 * Builds the transform that scales a rectangle by sx and sy and rotates it by rot degrees about
 * its centre.
 */
package com.solvalio.shapes;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class RotationTransform implements TransformSource
{
	private Rectangle2D rect;
	private float rot;
	private float sx;
	private float sy;

	public RotationTransform( Rectangle2D rect, float angle, float scaleX, float scaleY )
	{
		this.rect = rect;
		sx = scaleX;
		sy = scaleY;
		rot = angle;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.shapes.TransformSource#getTransform()
	 */
	@Override
	public AffineTransform getTransform()
	{
        AffineTransform tr = new AffineTransform();
		
        // Centre of the rectangle in its own unscaled coordinates; read right to left, the
        // transform below moves the centre to the origin, scales, rotates, then moves to the
        // scaled centre cx*sx, cy*sy.
        float cx = (float)( rect.getWidth() / 2 );
		float cy = (float)( rect.getHeight() / 2 );
		
		float xs = sx;
		float ys = sy;

		// From 45 up to but not including 135 degrees, and from 225 up to 315, the axes are close
		// to swapped, so the scale factors are exchanged; with rot 90, sx 2 and sy 1 the scale
		// becomes 1, 2.
		if ( isQuarterTurn() )
		{
			xs = sy;
			ys = sx;
		}
		
		// rotate clockwise.
		tr.translate( cx * sx, cy * sy );
		tr.rotate( Math.toRadians( rot ) );
		tr.scale( xs, ys );
		tr.translate( -cx, -cy );
	
		return tr;
	}
	
	/**
	 * @return True if rotation should transpose x and y scale factors.
	 */
	private boolean isQuarterTurn()
	{
		// Normalises the angle to 0..360; Java's % keeps the sign, so -90 stays -90 and then
		// becomes 270, which counts as a quarter turn.
		double angle = rot % 360;
		if ( angle < 0 )
			angle += 360.0;
		
		// Return true if 45<=angle<135 or 225<=angle<315
		return ( ( angle >= 45 ) && ( angle < 135 ) ) ||
				( ( angle >= 225 ) && ( angle < 315 ) );
	}
}
