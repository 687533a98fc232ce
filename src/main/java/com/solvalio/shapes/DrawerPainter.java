/*
 * Adapts a Drawable to the Painter interface by drawing it at the fixed x and y given at
 * construction each time paint is called.
 */
package com.solvalio.shapes;

import com.solvalio.ooxml.drawing.Drawable;

import java.awt.Graphics2D;

public class DrawerPainter implements Painter
{
	private Drawable drawer;
	private float x;
	private float y;

	public DrawerPainter( Drawable drawer, float x, float y )
	{
		this.drawer = drawer;
		this.x = x;
		this.y = y;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.shapes.Painter#paint(java.awt.Graphics2D)
	 */
	@Override
	public void paint( Graphics2D g )
	{
		drawer.draw( g, x, y );
	}
}
