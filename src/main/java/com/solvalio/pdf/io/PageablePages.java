package com.solvalio.pdf.io;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;

/**
 * Lays out several pages on one sheet in a grid of cells over the imageable area of the page
 * format. The grid has as many cells as pages per sheet (2 gives 2 x 1, 4 gives 2 x 2, 6 gives
 * 3 x 2, 9 gives 3 x 3), with more columns than rows on a landscape sheet and more rows than
 * columns on a portrait one. A booklet (combo mode) always puts its two pages side by side. Each
 * page is centred in its cell, fitted to it (auto scale) or scaled by the given percentage.
 */
public class PageablePages implements PageLayout {

	/** The order in which the cells are filled. */
	public enum Mode {
		HORIZONTAL, HORIZONTAL_REVERSED, VERTICAL, VERTICAL_REVERSED
	}

	private final PageFormat pageFormat;
	private final int pagesPerSheet;
	private Mode mode = Mode.HORIZONTAL;
	private boolean autoScale = true;
	private int percent = 100;
	private boolean comboMode;

	public PageablePages(PageFormat pageFormat, int pagesPerSheet) {
		this.pageFormat = pageFormat;
		this.pagesPerSheet = Math.max(1, pagesPerSheet);
	}

	public void setMode(Mode mode) {
		this.mode = mode == null ? Mode.HORIZONTAL : mode;
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setComboMode(boolean comboMode) {
		this.comboMode = comboMode;
	}

	@Override
	public AffineTransform getTransform(int slot, Rectangle2D pageBounds) {
		double areaX = pageFormat.getImageableX();
		double areaY = pageFormat.getImageableY();
		double areaW = pageFormat.getImageableWidth();
		double areaH = pageFormat.getImageableHeight();

		int cols;
		int rows;
		if (comboMode) {
			cols = 2;
			rows = 1;
		} else {
			int n = pagesPerSheet;
			// small is the largest divisor of n not above its square root: 6 gives 2 and 3, while
			// a prime such as 5 gives 1 and 5.
			int small = (int) Math.floor(Math.sqrt(n));
			while (small > 1 && n % small != 0)
				small--;
			int large = (n + small - 1) / small;
			// A square area counts as landscape.
			if (areaW >= areaH) {
				cols = large;
				rows = small;
			} else {
				cols = small;
				rows = large;
			}
		}

		int col;
		int row;
		// Combo mode ignores the mode and fills its two cells left to right.
		switch (comboMode ? Mode.HORIZONTAL : mode) {
		case HORIZONTAL_REVERSED:
			col = cols - 1 - slot % cols;
			row = slot / cols;
			break;
		case VERTICAL:
			// Vertical orders fill each column top to bottom; reversed orders start from the
			// rightmost column.
			col = slot / rows;
			row = slot % rows;
			break;
		case VERTICAL_REVERSED:
			col = cols - 1 - slot / rows;
			row = slot % rows;
			break;
		default:
			col = slot % cols;
			row = slot / cols;
			break;
		}

		double cellW = areaW / cols;
		double cellH = areaH / rows;
		double scale;
		// A fixed percentage may make the page larger than its cell; it stays centred and
		// overflows.
		if (autoScale || comboMode)
			scale = Math.min(cellW / pageBounds.getWidth(), cellH / pageBounds.getHeight());
		else
			scale = percent / 100.0;

		AffineTransform at = new AffineTransform();
		at.translate(areaX + col * cellW + (cellW - pageBounds.getWidth() * scale) / 2,
				areaY + row * cellH + (cellH - pageBounds.getHeight() * scale) / 2);
		at.scale(scale, scale);
		// Applied first: moves the page's corner to the origin before scaling and centring.
		at.translate(-pageBounds.getX(), -pageBounds.getY());
		return at;
	}
}
