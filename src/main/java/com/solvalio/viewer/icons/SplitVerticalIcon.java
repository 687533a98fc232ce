package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A window divided by a vertical bar into two panes side by side, for the button that shows two
 * documents next to each other.
 */
public class SplitVerticalIcon extends BaseIcon {

	public SplitVerticalIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		// Design coordinates run 0 to 10240 and are scaled by 0.1 onto the icon; the saved
		// transform is put back at the end.
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		g.setPaint(enabled ? color : disabledColor);

		// window outline with its title bar
		g.setStroke(new BasicStroke(640f));
		g.draw(new Rectangle2D.Double(960, 1600, 8320, 7040));
		// The title bar covers the top 1280 units, y 1600 to 2880, which is where the divider
		// starts.
		g.fill(new Rectangle2D.Double(960, 1600, 8320, 1280));

		// the vertical divider between the two panes
		g.draw(new Line2D.Double(5120, 2880, 5120, 8640));

		g.setTransform(saved);
	}
}
