package com.solvalio.pdf.content.operator;

/**
 * Decides whether content shows up in print or on screen.
 */
public interface VisibilityCheck {
	/**
	 * method that will return true if tests are passed for the print mode passed
	 */
	public boolean isVisible(boolean printMode);
}
