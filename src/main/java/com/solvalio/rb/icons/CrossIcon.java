package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Draws a black square with a white center and four edge ticks, on a 9600-unit design grid.
 */
public class CrossIcon extends ScalableIcon {

	@Override
	protected int getSize() {
		// 9600 matches the far edge of the ticks, so the design spans 0..9600 before the 0.1
		// scale, 960 units.
		return 9600;
	}

	public CrossIcon(int iconSize) {
		super();
		this.size = iconSize;
	}

	@Override
	protected void paint(Graphics2D g, boolean b) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		
		/* Save the original transform */
		stack.push(g.getTransform());
		
		/* Prepare graphics object to draw
		* m00 - X scaling.
		* m11 - Y scaling.
		* m01 - X shearing
		* m10 - Y shearing
		* m02 - X translation
		* m12 - Y translation
		*/
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		//paint the four edge ticks
		GeneralPath border = new GeneralPath();
		
		// Each tick is 640 wide; the left and right ones run 1920 in from the edges at x 0 and
		// 9600.
		border.moveTo(0, 4480);
		border.lineTo(1920, 4480);
		border.lineTo(1920, 5120);
		border.lineTo(0, 5120);
		border.closePath();
		
		border.moveTo(4480, 640);
		border.lineTo(5120, 640);
		border.lineTo(5120, 2560);
		border.lineTo(4480, 2560);
		border.closePath();
		
		border.moveTo(7680, 4480);
		border.lineTo(9600, 4480);
		border.lineTo(9600, 5120);
		border.lineTo(7680, 5120);
		border.closePath();
		
		border.moveTo(4480, 7680);
		border.lineTo(5120, 7680);
		border.lineTo(5120, 9600);
		border.lineTo(4480, 9600);
		border.closePath();
		
		g.setPaint(Color.BLACK);
		g.fill(border);
		
		//paint the black square
		GeneralPath fill = new GeneralPath();
		
		// The square spans 4480 wide by 3840 tall, so it is not centered vertically on the ticks
		// at 4480..5120.
		fill.moveTo(2560, 3200);
		fill.lineTo(7040, 3200);
		fill.lineTo(7040, 7040);
		fill.lineTo(2560, 7040);
		fill.closePath();
		
		g.fill(fill);
		
		//paint white inner square
		GeneralPath cross = new GeneralPath();
		
		// Inner area 3200 by 2560 leaves a 640 black border on every side.
		cross.moveTo(3200, 3840);
		cross.lineTo(6400, 3840);
		cross.lineTo(6400, 6400);
		cross.lineTo(3200, 6400);
		cross.closePath();
		
		g.setPaint(Color.WHITE);
		g.fill(cross);
		
		// Pull back to the original transform
		g.setTransform(stack.pop());
	}
}
