/*
 * Paints a shape with the fill and then the outline, in that order so the outline lies on top of
 * the fill.
 */
package com.solvalio.shapes;

import java.awt.Graphics2D;
import java.awt.Shape;

public class CompositePainter implements ShapePainter
{
	private SolidColorPainter f;

	private StrokePainter o;

	public CompositePainter( SolidColorPainter f, StrokePainter o )
	{
		this.f = f;
		this.o = o;
	}

	@Override
	public void paint( Shape s, Graphics2D g )
	{
		f.paint( s, g );
		o.paint( s, g );
	}
}
