/*
 * Draws the inherited tShape() frame and then a solid bar in a chosen fill colour, both in
 * 0.1-scaled coordinates, handing back the caller's transform at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SwatchIcon extends BaseIcon {
	private Color fillColor = null;
	
	public SwatchIcon(int iconSize, Color fillColor) {
		this.size = iconSize;
		this.fillColor = fillColor;
	}

	public SwatchIcon(int iconSize) {
		this.size = iconSize;
	}

	@Override
	protected void paint(Graphics2D g, boolean b) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		
		// Save the original transform
		stack.push(g.getTransform());
		
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		
		GeneralPath frame = tShape();

		// Frame Outline
		g.setPaint(b ? color : disabledColor);
		g.fill(frame);
		
		// Antialiasing is switched off on g before the bar, which spans 128..896 across and
		// 928..1024 down in caller units, is filled; it is not switched back here.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		GeneralPath swatch = new GeneralPath();
		swatch.moveTo(1280, 9280);
		swatch.lineTo(8960, 9280);
		swatch.lineTo(8960, 10240);
		swatch.lineTo(1280, 10240);
		swatch.closePath();
		
		// Colour order: disabledColor when b is false, else fillColor if set, else color in
		// monochrome mode, else a fixed colour.
		g.setPaint(b ? fillColor != null ? fillColor : isMonochrome() ? color : new Color(0x9AC156) : disabledColor);
		g.fill(swatch);

		g.setTransform(stack.pop());
	}

}
