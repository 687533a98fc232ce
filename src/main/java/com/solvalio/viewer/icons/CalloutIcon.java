package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A text box with a pointer line, for callout comments.
 */
public class CalloutIcon extends BaseIcon {

	public CalloutIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		g.setPaint(enabled ? color : disabledColor);
		g.setStroke(new BasicStroke(480f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		// the box
		GeneralPath box = new GeneralPath();
		box.moveTo(3840, 960);
		box.lineTo(9280, 960);
		box.lineTo(9280, 5760);
		box.lineTo(3840, 5760);
		box.closePath();
		g.draw(box);

		// the pointer from the box to the annotated spot
		g.draw(new Line2D.Double(3840, 4480, 1920, 6400));
		g.draw(new Line2D.Double(1920, 6400, 1920, 9280));

		// two lines of text
		g.draw(new Line2D.Double(4800, 2560, 8320, 2560));
		// The second text line ends at 7360 rather than 8320, so it reads as the end of a
		// paragraph.
		g.draw(new Line2D.Double(4800, 4160, 7360, 4160));

		g.setTransform(saved);
	}
}
