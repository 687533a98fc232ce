package com.solvalio.pdf.io;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;

/**
 * The layout of a plain print job: one page per sheet, printed in the given page sequence. Each
 * page is fitted into the imageable area of the page format and centred in it.
 */
public class PrintLayout implements PageLayout {

	private final PageFormat pageFormat;
	/** The page numbers (1-based) in printing order. */
	private final int[] pageSequence;

	public PrintLayout(PageFormat pageFormat, int[] pageSequence) {
		this.pageFormat = pageFormat;
		this.pageSequence = pageSequence == null ? new int[0] : pageSequence.clone();
	}

	public PageFormat getPageFormat() {
		return pageFormat;
	}

	/** The page numbers (1-based) in printing order. */
	public int[] getPageSequence() {
		return pageSequence.clone();
	}

	/** The page number (1-based) printed on a sheet, or -1 past the end of the sequence. */
	public int getPageForSheet(int sheet) {
		return sheet >= 0 && sheet < pageSequence.length ? pageSequence[sheet] : -1;
	}

	@Override
	public AffineTransform getTransform(int slot, Rectangle2D pageBounds) {
		double areaX = pageFormat.getImageableX();
		double areaY = pageFormat.getImageableY();
		double areaW = pageFormat.getImageableWidth();
		double areaH = pageFormat.getImageableHeight();

		double scale = Math.min(areaW / pageBounds.getWidth(), areaH / pageBounds.getHeight());

		AffineTransform at = new AffineTransform();
		at.translate(areaX + (areaW - pageBounds.getWidth() * scale) / 2,
				areaY + (areaH - pageBounds.getHeight() * scale) / 2);
		at.scale(scale, scale);
		at.translate(-pageBounds.getX(), -pageBounds.getY());
		return at;
	}
}
