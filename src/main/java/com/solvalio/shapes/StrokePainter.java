/*
 * Outlines a shape in one colour with a round-capped, round-joined stroke of width w, without
 * filling it.
 */
package com.solvalio.shapes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

public class StrokePainter implements ShapePainter
{
	private Color c;
	private float w;

	public StrokePainter( Color c, float w )
	{
		this.c = c;
		this.w = w;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.shapes.ShapePainter#paint(java.awt.Shape, java.awt.Graphics2D)
	 */
	@Override
	public void paint( Shape s, Graphics2D g )
	{
		Color old = g.getColor();
		g.setColor( c );

		// Both colour and stroke are saved first and restored after drawing so later painting on
		// the same Graphics2D is unaffected.
		Stroke oldS = g.getStroke();
		g.setStroke( new BasicStroke( w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND ) );
		g.draw( s );
		g.setColor( old );
		g.setStroke( oldS );
	}
}
