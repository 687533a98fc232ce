/*
 * ShapePainter that ignores both the shape and the graphics, for cases where nothing should be
 * painted.
 */
package com.solvalio.shapes;

import java.awt.Graphics2D;
import java.awt.Shape;

public class NoopPainter implements ShapePainter
{
	/* (non-Javadoc)
	 * @see com.solvalio.shapes.ShapePainter#paint(java.awt.Shape, java.awt.Graphics2D)
	 */
	@Override
	public void paint( Shape s, Graphics2D g )
	{
		// nothing
	}
}
