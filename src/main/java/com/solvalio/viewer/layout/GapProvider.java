package com.solvalio.viewer.layout;

/**
 * Gives access to a layout's horizontal and vertical gaps.
 */
public interface GapProvider {
	/**
	 * Horizontal gap in pixels, applied on each side of the content.
	 */
	int getHgap();

	int getVgap();

}
