package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A "T" in a frame, for free text (text box) comments.
 */
public class FreeTextIcon extends BaseIcon {

	public FreeTextIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		g.setPaint(enabled ? color : disabledColor);

		g.setStroke(new BasicStroke(480f));
		g.draw(new Rectangle2D.Double(640, 640, 8960, 8960));

		// the letter, scaled into the frame
		AffineTransform inFrame = g.getTransform();
		// A point x of the letter lands at 1280 + 0.75x, e.g. 10240 becomes 8960, inside the
		// frame's 640..9600.
		g.transform(new AffineTransform(0.75, 0, 0, 0.75, 1280, 1280));
		g.fill(tShape());
		g.setTransform(inFrame);

		g.setTransform(saved);
	}
}
