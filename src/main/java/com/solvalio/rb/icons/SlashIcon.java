/*
 * Paints one diagonal band from lower left to upper right in color, or disabledColor when not
 * enabled, on a 10240-unit grid scaled by 0.1.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SlashIcon extends BaseIcon {

	public SlashIcon(int iconSize) {
		this.size = iconSize;
	}

	public SlashIcon(int iconSize, Color c) {
		this.size = iconSize;
		this.color = c;
	}

	@Override
	protected void paint(Graphics2D g, boolean bEnabled) {
		LinkedList<AffineTransform> lst = new LinkedList<AffineTransform>();
		lst.push(g.getTransform());

		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath l = new GeneralPath();
		// The two long edges are offset by (960, 960), so the band is about 1358 units thick.
		l.moveTo(640, 8640);
		l.lineTo(8640, 640);
		l.lineTo(9600, 1600);
		l.lineTo(1600, 9600);
		l.closePath();
		g.setPaint(bEnabled ? color : disabledColor);
		g.fill(l);
		
		g.setTransform(lst.pop());
	}
}
