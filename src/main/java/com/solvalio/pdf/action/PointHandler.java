package com.solvalio.pdf.action;

import java.awt.geom.Point2D;

/**
 * Callback that receives a single point.
 */
public interface PointHandler {
	
	public void handlePoint(Point2D pt);

}
