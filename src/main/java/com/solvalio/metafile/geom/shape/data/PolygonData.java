/*
 * Builds a closed polygon path with the even-odd fill rule. The first point starts the path, each
 * later point adds a line, and closePath joins the last point back to the first.
 */
package com.solvalio.metafile.geom.shape.data;

import java.awt.geom.Path2D;

/**
 * A closed polygon through the given points.
 */
public class PolygonData extends Path2D.Double {
	private static final long serialVersionUID = 1L;

	public PolygonData(float[] x, float[] y, int count) {
		super(Path2D.WIND_EVEN_ODD);
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				moveTo(x[i], y[i]);
			} else {
				lineTo(x[i], y[i]);
			}
		}
		if (count > 0) {
			closePath();
		}
	}

	/** Points as x0, y0, x1, y1, ... */
	public PolygonData(double[] points) {
		super(Path2D.WIND_EVEN_ODD);
		for (int i = 0; i + 1 < points.length; i += 2) {
			if (i == 0) {
				moveTo(points[i], points[i + 1]);
			} else {
				lineTo(points[i], points[i + 1]);
			}
		}
		// An odd trailing value in points is ignored, and fewer than two values leave the path
		// empty and unclosed.
		if (points.length >= 2) {
			closePath();
		}
	}
}
