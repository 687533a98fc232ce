package com.solvalio.pdf.ui;

import java.awt.Graphics2D;

/**
 * A viewer tool that builds something on the page (an annotation, a shape) in steps: it can take
 * a style, paint its work in progress and be cancelled before it is finished.
 */
public interface ViewTool extends DrawingTool {

	/**
	 * Applies the current default style to the object the tool creates.
	 */
	public void applyStyle();

	/**
	 * @return true once applyStyle has run
	 */
	public boolean isApplied();

	/**
	 * Paints the object being built onto the overlay graphics.
	 */
	public void paintTool(Graphics2D g);

	/**
	 * Stops the tool and drops what it has built so far.
	 */
	public void cancel();

	/**
	 * @return true if the object the tool works on may be edited
	 */
	public boolean canEdit();

	/**
	 * @return true while the tool is in the middle of an operation (e.g. dragging)
	 */
	public boolean isInProgress();
}
