/*
 * Draws a fixed black-and-white stepped outline on a 0..10240 grid scaled by 0.1. The stepped
 * region is filled white, then a black band, mostly 640 units wide, is filled along its left, top
 * and right edges. paint reads neither the selected flag nor any color field, so the result never
 * changes with state.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class StairsIcon extends ScalableIcon {

	public StairsIcon(int size) {
		this.size = size;
	}

	/**
	 * Returns 10240, the largest coordinate the paths reach before the 0.1 scale; the
	 * constructor's value is kept separately in size.
	 */
	@Override
	protected int getSize() {
		return 10240;
	}
	
	@Override
	protected void paint(Graphics2D g2, boolean selected) {

		LinkedList<AffineTransform> tStack = new LinkedList<AffineTransform>();
		tStack.push(g2.getTransform());
		g2.transform(new AffineTransform(.1f, 0f, 0f, .1f, 0, 0));
		GeneralPath p = new GeneralPath();
		
		// The white interior starts and ends on the bottom edge y 10240, spanning x 3840..7680
		// there.
		p.moveTo(3840,10240);
		p.lineTo(3840,8960);
		p.lineTo(3200,8960);
		p.lineTo(3200,8320);
		p.lineTo(2560,8320);
		p.lineTo(2560,7680);
		p.lineTo(1920,7680);
		p.lineTo(1920,6400);
		p.lineTo(3200,6400);
		p.lineTo(3200,5120);
		p.lineTo(2560,5120);
		p.lineTo(2560,3840);
		p.lineTo(3840,3840);
		p.lineTo(3840,4480);
		p.lineTo(4480,4480);
		p.lineTo(4480,3840);
		p.lineTo(5760,3840);
		p.lineTo(5760,4480);
		p.lineTo(6400,4480);
		p.lineTo(6400,3840);
		p.lineTo(7680,3840);
		p.lineTo(7680,5120);
		p.lineTo(8320,5120);
		p.lineTo(8320,4480);
		p.lineTo(8960,4480);
		p.lineTo(8960,7040);
		p.lineTo(8320,7040);
		p.lineTo(8320,8320);
		p.lineTo(7680,8320);
		p.lineTo(7680,10240);
		p.closePath();

		// White goes down first, and the black band shares its boundary rather than covering it.
		g2.setPaint(Color.WHITE);
		g2.fill(p);

		p = new GeneralPath();
		// The black band retraces the white outline to x 7680 at the bottom, then returns along an
		// offset path outside it (for example, the right side moves out from 8960 to 9600),
		// closing at x 3840 so the bottom stays open.
		p.moveTo(3840,10240);
		p.lineTo(3840,8960);
		p.lineTo(3200,8960);
		p.lineTo(3200,8320);
		p.lineTo(2560,8320);
		p.lineTo(2560,7680);
		p.lineTo(1920,7680);
		p.lineTo(1920,6400);
		p.lineTo(3200,6400);
		p.lineTo(3200,5120);
		p.lineTo(2560,5120);
		p.lineTo(2560,3840);
		p.lineTo(3840,3840);
		p.lineTo(3840,4480);
		p.lineTo(4480,4480);
		p.lineTo(4480,3840);
		p.lineTo(5760,3840);
		p.lineTo(5760,4480);
		p.lineTo(6400,4480);
		p.lineTo(6400,3840);
		p.lineTo(7680,3840);
		p.lineTo(7680,5120);
		p.lineTo(8320,5120);
		p.lineTo(8320,4480);
		p.lineTo(8960,4480);
		p.lineTo(8960,7040);
		p.lineTo(8320,7040);
		p.lineTo(8320,8320);
		p.lineTo(7680,8320);
		p.lineTo(7680,10240);
		p.lineTo(8320,10240);
		p.lineTo(8320,8320);
		p.lineTo(8960,8320);
		p.lineTo(8960,7040);
		p.lineTo(9600,7040);
		p.lineTo(9600,4480);
		p.lineTo(8960,4480);
		p.lineTo(8960,3840);
		p.lineTo(7680,3840);
		p.lineTo(7680,3200);
		p.lineTo(6400,3200);
		p.lineTo(6400,3840);
		p.lineTo(5760,3840);
		p.lineTo(5760,3200);
		p.lineTo(4480,3200);
		p.lineTo(4480,3840);
		p.lineTo(3840,3840);
		p.lineTo(3840,3200);
		p.lineTo(2560,3200);
		p.lineTo(2560,3840);
		p.lineTo(1920,3840);
		p.lineTo(1920,5120);
		p.lineTo(2560,5120);
		p.lineTo(2560,5760);
		p.lineTo(1920,5760);
		p.lineTo(1920,6400);
		p.lineTo(1280,6400);
		p.lineTo(1280,7680);
		p.lineTo(1920,7680);
		p.lineTo(1920,8320);
		p.lineTo(2560,8320);
		p.lineTo(2560,8960);
		p.lineTo(3200,8960);
		p.lineTo(3200,10240);
		p.closePath();
		
		g2.setPaint(Color.BLACK);
		g2.fill(p);
		
		g2.setTransform(tStack.pop());
	}
}
