package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A page outline holding a "1:1" mark, for the actual size (100 %) zoom button.
 */
public class ActualSizeIcon extends BaseIcon {

	public ActualSizeIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		// The coordinates are on a 0..10240 grid that the 0.1 scale maps to 1024 units, e.g. 1920
		// becomes 192.
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		g.setPaint(enabled ? color : disabledColor);

		// page outline
		g.setStroke(new BasicStroke(640f));
		// The 640 stroke is centred on the outline, so the frame spans 1600..8640 across.
		g.draw(new Rectangle2D.Double(1920, 960, 6400, 8320));

		// "1 : 1": two bars with two dots between them
		g.fill(new Rectangle2D.Double(3200, 3200, 800, 3840));
		g.fill(new Rectangle2D.Double(6240, 3200, 800, 3840));
		g.fill(new Rectangle2D.Double(4800, 3840, 640, 640));
		g.fill(new Rectangle2D.Double(4800, 5760, 640, 640));

		// Only the transform is restored.
		g.setTransform(saved);
	}
}
