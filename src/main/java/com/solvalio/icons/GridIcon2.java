/*
 * Paints a square frame, a smaller square ring in the middle and four arrows pointing from that
 * ring out to the frame, on a 10240-unit grid scaled by 0.1. Frame and ring share the main colour,
 * the arrows use highlightColor, and disabledColor replaces both when disabled; the caller's
 * transform is saved first and restored at the end.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class GridIcon2 extends BaseIcon {

	public GridIcon2(int um) {
		size = um;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {

		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g.getTransform());
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath gp = new GeneralPath();
		gp.moveTo(0, 0);
		gp.lineTo(10240, 0);
		gp.lineTo(10240, 10240);
		gp.lineTo(0, 10240);
		gp.closePath();
		// Each inner square winds opposite to the square before it, so the default non-zero fill
		// leaves a 640-unit outer frame and a 640-unit-thick ring spanning 3200 to 7040.
		gp.moveTo(9600, 640);
		gp.lineTo(640, 640);
		gp.lineTo(640, 9600);
		gp.lineTo(9600, 9600);
		gp.closePath();
		gp.moveTo(3200, 3200);
		gp.lineTo(7040, 3200);
		gp.lineTo(7040, 7040);
		gp.lineTo(3200, 7040);
		gp.closePath();
		gp.moveTo(6400, 3840);
		gp.lineTo(3840, 3840);
		gp.lineTo(3840, 6400);
		gp.lineTo(6400, 6400);
		gp.closePath();

		g.setPaint(enabled ? color : disabledColor);
		g.fill(gp);

		// One arrow per side: a 1280-wide stem leaves the central ring and the head's tip touches
		// the frame's inner edge, e.g. the bottom arrow tips at (5120,9600).
		gp = new GeneralPath();
		gp.moveTo(3200, 8320);
		gp.lineTo(4480, 8320);
		gp.lineTo(4480, 7040);
		gp.lineTo(5760, 7040);
		gp.lineTo(5760, 8320);
		gp.lineTo(7040, 8320);
		gp.lineTo(5120, 9600);
		gp.closePath();
		gp.moveTo(3200, 1920);
		gp.lineTo(4480, 1920);
		gp.lineTo(4480, 3200);
		gp.lineTo(5760, 3200);
		gp.lineTo(5760, 1920);
		gp.lineTo(7040, 1920);
		gp.lineTo(5120, 640);
		gp.closePath();
		gp.moveTo(8320, 3200);
		gp.lineTo(8320, 4480);
		gp.lineTo(7040, 4480);
		gp.lineTo(7040, 5760);
		gp.lineTo(8320, 5760);
		gp.lineTo(8320, 7040);
		gp.lineTo(9600, 5120);
		gp.closePath();
		gp.moveTo(1920, 3200);
		gp.lineTo(1920, 4480);
		gp.lineTo(3200, 4480);
		gp.lineTo(3200, 5760);
		gp.lineTo(1920, 5760);
		gp.lineTo(1920, 7040);
		gp.lineTo(640, 5120);
		gp.closePath();
		g.setPaint(enabled ? highlightColor : disabledColor);
		g.fill(gp);

		g.setTransform(stack.pop());
	}

}
