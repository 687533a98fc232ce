/*
 * Paints a rounded right-pointing triangle, filled with highlightColor when enabled and color when
 * disabled, in a 0.1-scaled space whose entry transform is restored afterwards.
 */
package com.solvalio.rb.icons;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class PlayIcon2 extends BaseIcon {
	
	public PlayIcon2(int iSize) {
		size = iSize;
	}
	
	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> undo = new LinkedList<AffineTransform>();
		undo.push(g2d.getTransform());
		// Scaling is concatenated onto the caller's transform, so popping the saved one is what
		// keeps the caller's later drawing unaffected.
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		GeneralPath p = new GeneralPath();
		p.moveTo(2878, 1364);
		p.lineTo(8635, 4573);
		p.curveTo(8842, 4688, 8960, 4887, 8960, 5120);
		p.curveTo(8960, 5353, 8842, 5552, 8635, 5667);
		p.lineTo(2878, 8876);
		p.curveTo(2674, 8989, 2442, 8988, 2239, 8872);
		p.curveTo(2036, 8756, 1920, 8559, 1920, 8328);
		p.lineTo(1920, 1912);
		p.curveTo(1920, 1681, 2036, 1484, 2239, 1368);
		p.curveTo(2442, 1252, 2674, 1251, 2878, 1364);
		p.closePath();
		
		g2d.setPaint(bEnabled ? highlightColor : color);
		g2d.fill(p);
		g2d.setTransform(undo.pop());
	}
}
