/*
 * Wraps another transform with a vertical flip within the rectangle's height.
 */
package com.solvalio.shapes;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class FlipYTransform implements TransformSource
{
	private Rectangle2D rect;
	private TransformSource source;

	public FlipYTransform( Rectangle2D rect, TransformSource mirrored )
	{
		this.rect = rect;
		this.source = mirrored;
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.shapes.TransformSource#getTransform()
	 */
	@Override
	public AffineTransform getTransform()
	{
        // Copies the source transform so the wrapped one is left unchanged; translate and scale
        // are post-concatenated, so a local y of 0 ends at the rectangle's height and a y equal to
        // the height ends at 0 before the source transform applies.
        AffineTransform tr = new AffineTransform( source.getTransform() );
		
		// Mirror top-bottom to flip.
        tr.translate( 0, rect.getHeight() );
        tr.scale( 1, -1 );
		
		return tr;
	}
}
