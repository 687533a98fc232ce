/*
 * Builds an open path through the points with Path2D's default winding rule and never closes it;
 * count is capped at the shorter coordinate array.
 */
package com.solvalio.metafile.geom.shape.data;

import java.awt.geom.Path2D;

/**
 * An open line through the given points.
 */
public class PolylineData extends Path2D.Double {
	private static final long serialVersionUID = 1L;

	public PolylineData(float[] x, float[] y, int count) {
		int n = Math.min(count, Math.min(x.length, y.length));
		for (int i = 0; i < n; i++) {
			if (i == 0) {
				moveTo(x[i], y[i]);
			} else {
				lineTo(x[i], y[i]);
			}
		}
	}
}
