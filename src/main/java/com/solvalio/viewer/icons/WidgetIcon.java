/*
 * Paints a text-field outline with an I-beam text cursor near its left end, in the icon colour or
 * the disabled colour, in coordinates ten times the canvas units, and then restores the caller's
 * transform.
 */
package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A form field: a text box holding a text cursor, for form field results.
 */
public class WidgetIcon extends BaseIcon {

	public WidgetIcon(int size) {
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		g.setPaint(enabled ? color : disabledColor);

		g.setStroke(new BasicStroke(640f));
		g.draw(new RoundRectangle2D.Double(960, 2880, 8320, 4480, 960, 960));

		// the text cursor
		g.setStroke(new BasicStroke(640f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		// The vertical bar and its two 1280-wide serifs are centred on x 3200, and round caps
		// soften their ends.
		g.draw(new Line2D.Double(3200, 3840, 3200, 6400));
		g.draw(new Line2D.Double(2560, 3840, 3840, 3840));
		g.draw(new Line2D.Double(2560, 6400, 3840, 6400));

		g.setTransform(saved);
	}
}
