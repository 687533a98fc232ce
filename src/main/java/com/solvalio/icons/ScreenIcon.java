/*
 * Paints three parts on a 10240-unit design grid scaled by 0.1: two small pole blocks in color,
 * then a wide frame at y 1920–5120 and a narrower one at y 5760–8320 in highlightColor. The entry
 * transform is saved first and restored after the last fill.
 */
package com.solvalio.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Draws an icon simulating a projector screen
 */
public class ScreenIcon extends BaseIcon {

	/**
	 * Create a new screen icon
	 */
	public ScreenIcon(int size) {
		super();

		this.size = size;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void paint(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> list = new LinkedList<AffineTransform>();
		list.push(g2d.getTransform());

		AffineTransform transform = new AffineTransform(.1f, 0, 0, .1f, 0, 0);
		g2d.transform(transform);
		
		//Poles
		GeneralPath path = new GeneralPath();
		path.moveTo(8320, 8640);
		path.lineTo(7680, 8640);
		path.lineTo(7680, 9600);
		path.lineTo(8320, 9600);
		path.lineTo(8320, 8640);
		path.closePath();

		path.moveTo(8320, 640);
		path.lineTo(7680, 640);
		path.lineTo(7680, 1600);
		path.lineTo(8320, 1600);
		path.lineTo(8320, 640);
		path.closePath();

		// Only the poles are painted in color; the roller and the screen both use
		// highlightColor.
		g2d.setPaint(bEnabled ? color : disabledColor);
		g2d.fill(path);
		
		//screens roller
		path = new GeneralPath();
		path.moveTo(8320, 1920);
		path.lineTo(1920, 1920);
		path.lineTo(1920, 5120);
		path.lineTo(8320, 5120);
		path.lineTo(8320, 1920);
		path.closePath();
		
		// The inner rectangle runs opposite to the outer one, so under the non-zero winding rule
		// it stays unfilled, leaving a 640-unit border on every side.
		path.moveTo(2560, 2560);
		path.lineTo(7680, 2560);
		path.lineTo(7680, 4480);
		path.lineTo(2560, 4480);
		path.lineTo(2560, 2560);
		path.closePath();
		
		g2d.setPaint(bEnabled ? highlightColor : disabledColor);
		g2d.fill(path);
		
		//screen
		path = new GeneralPath();
		path.moveTo(8320, 5760);
		path.lineTo(4480, 5760);
		path.lineTo(4480, 8320);
		path.lineTo(8320, 8320);
		path.lineTo(8320, 5760);
		path.closePath();
		
		// Same hole technique: a 640-unit border remains around the opening at x 5120–7680, y
		// 6400–7680.
		path.moveTo(5120, 6400);
		path.lineTo(7680, 6400);
		path.lineTo(7680, 7680);
		path.lineTo(5120, 7680);
		path.lineTo(5120, 6400);
		path.closePath();
		
		g2d.fill(path);
		g2d.setTransform(list.pop());
	}
}
