package com.solvalio.pdf.ui;

/**
 * A tool on the overlay panel that draws a new object with the mouse: startDrawing is called
 * when the first drag or click begins the object, and isDrawing tells whether an object is being
 * drawn.
 */
public interface OverlayTool {
	public void startDrawing();

	/**
	 * This is true while an object is in progress, after startDrawing.
	 */
	public boolean isDrawing();
}
