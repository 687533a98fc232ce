package com.solvalio.pdf.action;

import java.awt.geom.Point2D;

/**
 * A link area placed on a page; told the page offset so it can shift its bounds.
 */
public interface LinkAreaListener {
	/**
	 * Receives the page offset by which the link area shifts its bounds.
	 */
	void setOffset(Point2D offset);
}
