/*
 * A mutable pair of float coordinates whose add, sub, negate and scale change this object in
 * place.
 */
package com.solvalio.pdf.layer.geometry;

import java.io.Serializable;

/**
 * A pair of floats, the base of FloatVector and FloatPosition.
 */
public class FloatPoint implements Serializable {
	static final long serialId = -3555703734426347413L;

	public float x;
	public float y;

	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Reads t[0] and t[1] only; a shorter array throws.
	 */
	public FloatPoint(float[] t) {
		this(t[0], t[1]);
	}

	public FloatPoint(FloatPoint t) {
		this(t.x, t.y);
	}

	/**
	 * Narrowing each double to float may lose precision or turn very large values into infinity.
	 */
	public FloatPoint(DoubleTuple t) {
		this((float) t.x, (float) t.y);
	}

	public FloatPoint() {
	}

	public final void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public final void add(FloatPoint t) {
		x += t.x;
		y += t.y;
	}

	public final void sub(FloatPoint t) {
		x -= t.x;
		y -= t.y;
	}

	public final void negate() {
		x = -x;
		y = -y;
	}

	public final void scale(float s) {
		x *= s;
		y *= s;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
