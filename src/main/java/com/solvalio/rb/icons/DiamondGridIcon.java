/*
 * Paints five diamonds in three rows: two in the top row, two in the middle row and one below, all
 * in one paint. Two stacked transforms map the path coordinates into the icon's drawing space. The
 * caller's transform is restored at the end.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * Represents a grid icon
 */
public class DiamondGridIcon extends BaseIcon {
	/**
	 * Creates the icon of a grid
	 * 
	 * @param inSize
	 *            size of the icon
	 */
	public DiamondGridIcon(int inSize) {
		size = inSize;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean inEnabled) {

		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		stack.push(g2d.getTransform());
		// The two transforms concatenate, so a point passes through the second one first.
		// Combined, x becomes about 4.349·x, and y becomes about 4.349·y + 69.66. The grid's width
		// of 235.45 therefore spans about 1024 units, and y from 0 to 200 spans about 70 to 940.
		g2d.transform(new AffineTransform(0.0042471862f, 0, 0, 0.0042471862f, 0, 0.07528137f));
		g2d.transform(new AffineTransform(1024f, 0, 0, 1024f, 0, 16384));

		// line 1
		GeneralPath path = new GeneralPath();
		path.moveTo(58.86, 0);
		path.lineTo(0, 37.5);
		path.lineTo(58.86, 75);
		path.lineTo(117.73, 37.5);
		path.lineTo(58.86, 0);
		path.closePath();


		// One paint covers all five diamonds. The monochrome mode uses the icon's colour, and any
		// other mode uses a fixed colour. The enabled flag plays no part in the choice.
		g2d.setPaint(isMonochrome() ? color : new Color(0x61FF));
		g2d.fill(path);

		path = new GeneralPath();
		path.moveTo(176.59, 0);
		path.lineTo(117.73, 37.5);
		path.lineTo(176.59, 75);
		path.lineTo(235.45, 37.5);
		path.lineTo(176.59, 0);
		path.closePath();


		g2d.fill(path);

		// line 2
		path = new GeneralPath();
		path.moveTo(0, 112.5);
		path.lineTo(58.86, 150);
		path.lineTo(117.73, 112.5);
		path.lineTo(58.86, 75);
		path.lineTo(0, 112.5);
		path.closePath();


		g2d.fill(path);

		path = new GeneralPath();
		path.moveTo(176.59, 75);
		path.lineTo(117.73, 112.5);
		path.lineTo(176.59, 150);
		path.lineTo(235.45, 112.5);
		path.lineTo(176.59, 75);
		path.closePath();


		g2d.fill(path);

		// line 3
		path = new GeneralPath();
		// The single diamond in the third row is centred at x 117.73, where the two upper columns
		// meet.
		path.moveTo(58.86, 162.5);
		path.lineTo(117.73, 200);
		path.lineTo(176.59, 162.5);
		path.lineTo(117.73, 125);
		path.lineTo(58.86, 162.5);
		path.closePath();


		g2d.fill(path);



		// Pops the transform saved before the two scale-and-offset transforms.
		g2d.setTransform(stack.pop());
	}
}
