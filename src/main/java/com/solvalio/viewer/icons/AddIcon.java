package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A plus sign, for buttons that add an item (e.g. a new bookmark). Filled, or drawn as an outline.
 */
public class AddIcon extends BaseIcon {

	public AddIcon(boolean filled, int size) {
		this.filled = filled;
		this.size = size;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		// the path is drawn on a 0..10240 design grid, scaled to the 1024 unit square
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));

		GeneralPath gp = new GeneralPath();
		// The arms are 1920 units wide (4160..6080), centred on 5120, and reach from 1280 to 8960
		// both ways.
		gp.moveTo(1280, 4160);
		gp.lineTo(4160, 4160);
		gp.lineTo(4160, 1280);
		gp.lineTo(6080, 1280);
		gp.lineTo(6080, 4160);
		gp.lineTo(8960, 4160);
		gp.lineTo(8960, 6080);
		gp.lineTo(6080, 6080);
		gp.lineTo(6080, 8960);
		gp.lineTo(4160, 8960);
		gp.lineTo(4160, 6080);
		gp.lineTo(1280, 6080);
		gp.closePath();

		g.setPaint(enabled ? color : disabledColor);
		if (filled) {
			g.fill(gp);
		} else {
			// Round joins soften the twelve corners of the outline. The filled form keeps them
			// sharp.
			g.setStroke(new BasicStroke(480f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(gp);
		}

		g.setTransform(saved);
	}
}
