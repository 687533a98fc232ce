package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A page with lines of text and a pencil over it, for the button that edits the page content.
 * With withCursor a text cursor (I-beam) is drawn at the end of the last line as well.
 */
public class EditContentIcon extends BaseIcon {

	private final boolean withCursor;

	public EditContentIcon(int size, boolean withCursor) {
		this.size = size;
		this.withCursor = withCursor;
	}

	@Override
	public String cacheKey() {
		// withCursor is part of the key, so the two variants get different keys.
		return super.cacheKey() + (withCursor ? "Cursor" : "");
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		g.setPaint(enabled ? color : disabledColor);

		// page outline
		g.setStroke(new BasicStroke(640f));
		g.draw(new Rectangle2D.Double(1280, 640, 6400, 8960));

		// lines of text
		g.setStroke(new BasicStroke(480f));
		g.draw(new Line2D.Double(2560, 2560, 6400, 2560));
		g.draw(new Line2D.Double(2560, 3840, 6400, 3840));
		g.draw(new Line2D.Double(2560, 5120, 4800, 5120));

		if (withCursor) {
			g.setStroke(new BasicStroke(320f));
			// The I-beam stands at x 5440, past the short last line that ends at 4800, and spans
			// 4480..5760 around that line's y of 5120.
			g.draw(new Line2D.Double(5440, 4480, 5440, 5760));
			g.draw(new Line2D.Double(5120, 4480, 5760, 4480));
			g.draw(new Line2D.Double(5120, 5760, 5760, 5760));
		}

		// pencil across the lower right corner
		GeneralPath pencil = new GeneralPath();
		// The pencil is filled, so the stroke widths set above do not affect it. Its tip is at
		// (4160, 10240), the bottom edge of the grid.
		pencil.moveTo(8960, 4480);
		pencil.lineTo(9920, 5440);
		pencil.lineTo(5440, 9920);
		pencil.lineTo(4160, 10240);
		pencil.lineTo(4480, 8960);
		pencil.closePath();
		g.fill(pencil);

		g.setTransform(saved);
	}
}
