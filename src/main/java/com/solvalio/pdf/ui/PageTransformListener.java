package com.solvalio.pdf.ui;

import java.awt.geom.AffineTransform;

/**
 * Receives the new rotation, scale and transform of a page view.
 */
public interface PageTransformListener {
	public void transformChanged(double rotation, AffineTransform scaleTransform);

	public void scaleChanged(double scale, AffineTransform scaleTransform);

	/**
	 * Called just before the scale changes, with the old scale and transform; listeners that only
	 * need the result ignore it.
	 */
	public default void scaleChanging(double scale, AffineTransform scaleTransform) {
	}
}
