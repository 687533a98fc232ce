/*
 * Adapts a ShapePainter to the Painter interface by binding it to one fixed shape, which is passed
 * on every paint call.
 */
package com.solvalio.shapes;

import java.awt.Graphics2D;
import java.awt.Shape;

public class ShapePaint implements Painter
{
	private Shape shape;
	private ShapePainter painter;
	
	public ShapePaint( Shape shape, ShapePainter painter )
	{
		this.shape = shape;
		this.painter = painter;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.shapes.Painter#paint(java.awt.Graphics2D)
	 */
	@Override
	public void paint( Graphics2D g )
	{
		painter.paint( shape, g );
	}

}
