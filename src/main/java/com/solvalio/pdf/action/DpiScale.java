package com.solvalio.pdf.action;

import java.awt.geom.Point2D;

/**
 * A component placed on a page view: it is positioned from the origin of the page and can show
 * its popup at a point of its own.
 */
public interface DpiScale {

	/**
	 * Set the origin of the page the component is placed on.
	 * @param origin the origin, in page units
	 */
	public void setOrigin(Point2D origin);

	/**
	 * Show the popup of the component.
	 * @param x x position, in component coordinates
	 * @param y y position, in component coordinates
	 */
	public void showPopupAt(int x, int y);
}
