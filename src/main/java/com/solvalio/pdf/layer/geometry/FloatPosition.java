/*
 * A FloatPoint used as a position, adding the Euclidean distance to another position.
 */
package com.solvalio.pdf.layer.geometry;

/**
 * A point as a pair of floats.
 */
public class FloatPosition extends FloatPoint {
	static final long serialId = 2330917346098357337L;

	public FloatPosition(float x, float y) {
		super(x, y);
	}

	public FloatPosition(FloatPoint t) {
		super(t);
	}

	public FloatPosition() {
	}

	public final float distance(FloatPosition p) {
		float dx = x - p.x, dy = y - p.y;
		// Squares are summed in float; only the square root runs in double.
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
