package com.solvalio.annotation.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

/**
 * Icon of the "edit interactive objects" tool: the outline of a form field with an arrow pointer
 * over its lower right corner, in the main colour (or the disabled colour when not enabled).
 * Drawn in the 10240-unit design square.
 */
public class EditObjectsIcon extends BaseIcon {

	public EditObjectsIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		LinkedList<AffineTransform> stack = new LinkedList<AffineTransform>();
		// Saved first and restored at the end, so the scaling does not carry over to later
		// painting.
		stack.push(g2d.getTransform());
		// A tenth: the 10240-unit design square becomes 1024 units.
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		g2d.setPaint(enabled ? color : disabledColor);

		// Field outline
		g2d.setStroke(new BasicStroke(640f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		// Spans x 1280 to 8960 and y 2560 to 6400; the 640 stroke adds 320 on each side.
		g2d.draw(new Rectangle2D.Double(1280.0, 2560.0, 7680.0, 3840.0));

		// Arrow pointer with its tip inside the field
		GeneralPath arrow = new GeneralPath();
		// Tip at (5760, 4480), inside the field; the tail reaches y 10112, still within the 10240
		// square.
		arrow.moveTo(5760.0, 4480.0);
		arrow.lineTo(5760.0, 9600.0);
		arrow.lineTo(6912.0, 8448.0);
		arrow.lineTo(7808.0, 10112.0);
		arrow.lineTo(8704.0, 9600.0);
		arrow.lineTo(7808.0, 8064.0);
		arrow.lineTo(9344.0, 7936.0);
		arrow.closePath();
		g2d.fill(arrow);

		g2d.setTransform(stack.pop());
	}
}
