/*
 * Fills an octagonal frame icon: an outer and an inner octagon share one path, drawn at a tenth of
 * their coordinates, in the fill color when selected and the default color otherwise.
 */
package com.solvalio.rb.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

public class SquareFrameShape extends BaseIcon {

	public SquareFrameShape(int size) {
		this.size = size;
	}

	public SquareFrameShape(int size, Color fillColor) {
		this.size = size;
		this.fillColor = fillColor;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean selected) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		// The caller's transform is saved here and restored at the end, so the 0.1 scale does not
		// leak out of paint.
		stack.push(g2d.getTransform());

		g2d.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0, 0));

		java.awt.geom.GeneralPath gp = new GeneralPath();
		gp.moveTo(3265, 640);
		gp.lineTo(6975, 640);
		gp.lineTo(9600, 3265);
		gp.lineTo(9600, 6975);
		gp.lineTo(6975, 9600);
		gp.lineTo(3265, 9600);
		gp.lineTo(640, 6975);
		gp.lineTo(640, 3265);
		gp.closePath();
		// The inner octagon runs the opposite way round to the outer one, so under the path's
		// default non-zero winding rule its interior stays unfilled and only the ring is painted.
		gp.moveTo(3795, 1920);
		gp.lineTo(1920, 3795);
		gp.lineTo(1920, 6445);
		gp.lineTo(3795, 8320);
		gp.lineTo(6445, 8320);
		gp.lineTo(8320, 6445);
		gp.lineTo(8320, 3795);
		gp.lineTo(6445, 1920);
		gp.closePath();
		g2d.setPaint(selected ? fillColor : defaultColor);
		g2d.fill(gp);

		g2d.setTransform(stack.pop());
	}
}
