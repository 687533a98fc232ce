package com.solvalio.pdf;

import java.awt.Graphics2D;

/**
 * Draws a watermark over pages. The graphics is set up in page space, upright, with
 * the page's visible area from (0,0) to (width, height).
 */
public interface IWatermark {
	/** The page is drawn on the screen. */
	public static final int PURPOSE_DISPLAY = 0;
	/** The page is printed. */
	public static final int PURPOSE_PRINT = 1;
	/** The page is rendered to an image. */
	public static final int PURPOSE_IMAGE = 2;

	/**
	 * purpose is PURPOSE_DISPLAY, PURPOSE_PRINT or PURPOSE_IMAGE, so a watermark can differ
	 * between screen, print and image.
	 */
	public void drawWatermark(Graphics2D g, int purpose, int pageIndex, int width, int height);
}
