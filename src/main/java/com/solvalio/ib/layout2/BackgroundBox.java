package com.solvalio.ib.layout2;

import com.solvalio.layout2.LayoutException;
import com.solvalio.office.OfficeException;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Wraps a box and paints its content over a solid background.
 */
public class BackgroundBox extends DelegatingBox
{
	private Color fillColor;

	/**
	 * @param inner the wrapped box
	 * @param fillColor the color for the background paint
	 */
	public BackgroundBox(BaseBox inner, Color fillColor)
	{
		// No own layout settings. Measurements come from the wrapped box.
		super(inner, null);
		this.fillColor = fillColor;
	}

	@Override
	public void paint(Graphics2D g) throws LayoutException, OfficeException
	{
		Color backup = g.getColor();
		
		g.setColor(fillColor);
		
		g.fill(getShape());
		
		// The color is restored before the inner paint, so the content draws with the caller's
		// color and not the fill color.
		g.setColor(backup);
		
		super.paint(g);
	}
}
