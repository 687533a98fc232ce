package com.solvalio.widgets.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

/**
 * The select tool: a mouse pointer arrow filled in the icon colour (the disabled colour when not
 * enabled) with a darker outline.
 */
public class SelectToolIcon extends BaseIcon {

	public SelectToolIcon(int size) {
		super();
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g2, boolean enabled) {
		// A one-entry stack: the caller's transform is pushed here and popped back at the end.
		LinkedList<AffineTransform> origTx = new LinkedList<AffineTransform>();
		origTx.push(g2.getTransform());
		// design coordinates 0..10240, brought down to the 1024 unit canvas
		g2.transform(new AffineTransform(0.1f, 0.0f, 0.0f, 0.1f, 0.0f, 0.0f));

		// tip at the top left, the left edge straight down, then the notch and the tail
		GeneralPath arrow = new GeneralPath();
		arrow.moveTo(2560, 1280);
		arrow.lineTo(2560, 8960);
		arrow.lineTo(4480, 7040);
		arrow.lineTo(5760, 9920);
		arrow.lineTo(7040, 9280);
		arrow.lineTo(5760, 6720);
		arrow.lineTo(8320, 6720);
		arrow.closePath();

		g2.setPaint(enabled ? color : disabledColor);
		// The fill goes down first so the outline, half of it inside the shape, is drawn over the
		// fill's edge.
		g2.fill(arrow);

		g2.setStroke(new BasicStroke(320f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// The outline is darker than the fill in both states, so the arrow keeps its edge when
		// disabled.
		g2.setPaint(enabled ? shadeColor() : disabledColor.darker());
		g2.draw(arrow);

		g2.setTransform(origTx.pop());
	}
}
