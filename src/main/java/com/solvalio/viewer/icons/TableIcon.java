package com.solvalio.viewer.icons;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import com.solvalio.rb.icons.BaseIcon;

/**
 * A table of three columns and four rows, the first rows (as many as given) filled as header
 * rows; for the commands that copy or extract a table.
 */
public class TableIcon extends BaseIcon {

	private static final int ROWS = 4;

	/** Number of rows drawn filled as header rows, 0 to ROWS. */
	private final int headerRows;

	public TableIcon(int size, int headerRows) {
		this.size = size;
		// Clamped to 0..ROWS, so -1 gives no header and 9 gives all four rows filled.
		this.headerRows = Math.max(0, Math.min(ROWS, headerRows));
	}

	@Override
	public String cacheKey() {
		// Icons that differ only in header rows get different cache keys.
		return super.cacheKey() + headerRows;
	}

	@Override
	protected void paint(Graphics2D g, boolean enabled) {
		AffineTransform saved = g.getTransform();
		g.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		g.setPaint(enabled ? color : disabledColor);

		double left = 960, top = 1600, width = 8320, height = 7040;
		// Each row is 7040 / 4 = 1760 units high.
		double rowHeight = height / ROWS;

		// The fill goes down before the grid is stroked, so the lines stay visible over the
		// header.
		if (headerRows > 0)
			g.fill(new Rectangle2D.Double(left, top, width, rowHeight * headerRows));

		g.setStroke(new BasicStroke(640f));
		g.draw(new Rectangle2D.Double(left, top, width, height));
		for (int row = 1; row < ROWS; row++)
			g.draw(new Line2D.Double(left, top + row * rowHeight, left + width, top + row * rowHeight));
		for (int column = 1; column < 3; column++)
			g.draw(new Line2D.Double(left + column * width / 3, top, left + column * width / 3, top + height));

		g.setTransform(saved);
	}
}
