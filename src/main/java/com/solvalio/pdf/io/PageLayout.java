package com.solvalio.pdf.io;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Places the pages printed on one sheet: the transform for a slot maps the page bounds onto its
 * part of the sheet.
 */
public interface PageLayout {
	/**
	 * slot is the 0-based position of the page on the sheet.
	 */
	public AffineTransform getTransform(int slot, Rectangle2D pageBounds);
}
