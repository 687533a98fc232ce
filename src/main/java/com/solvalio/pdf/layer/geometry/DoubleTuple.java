/*
 * A mutable pair of double coordinates; every arithmetic method changes this tuple in place and
 * returns nothing, so callers copy it with the copy constructor first when the old value is still
 * needed.
 */
package com.solvalio.pdf.layer.geometry;

import java.io.Serializable;

/**
 * A pair of doubles, the base of DoublePoint and DoubleVector.
 */
public class DoubleTuple implements Serializable {
	static final long serialId = 5542096614926168415L;

	public double x;
	public double y;

	public DoubleTuple(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Reads t[0] and t[1] only; an array shorter than two elements throws.
	 */
	public DoubleTuple(double[] t) {
		this(t[0], t[1]);
	}

	public DoubleTuple(DoubleTuple t) {
		this(t.x, t.y);
	}

	public DoubleTuple(FloatPoint t) {
		this(t.x, t.y);
	}

	public DoubleTuple() {
	}

	public final void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public final void set(DoubleTuple t) {
		x = t.x;
		y = t.y;
	}

	public final void get(double[] t) {
		t[0] = x;
		t[1] = y;
	}

	public final void add(DoubleTuple t) {
		x += t.x;
		y += t.y;
	}

	/** Subtracts t from this tuple. */
	public final void sub(DoubleTuple t) {
		x -= t.x;
		y -= t.y;
	}

	public final void negate() {
		x = -x;
		y = -y;
	}

	public final void scale(double s) {
		x *= s;
		y *= s;
	}

	/** This tuple becomes s times itself plus t. */
	public final void scaleAdd(double s, DoubleTuple t) {
		// Example: with x = 2, s = 3 and t.x = 1, x becomes 7.
		x = s * x + t.x;
		y = s * y + t.y;
	}

	public boolean epsilonEquals(DoubleTuple t, double epsilon) {
		// Each coordinate is tested on its own, inclusive of epsilon, so this is a box test rather
		// than a distance test.
		return Math.abs(t.x - x) <= epsilon && Math.abs(t.y - y) <= epsilon;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DoubleTuple))
			return false;
		DoubleTuple t = (DoubleTuple) o;
		return x == t.x && y == t.y;
	}

	@Override
	public int hashCode() {
		// Mixes the bit patterns of both coordinates, then folds the high 32 bits into the low 32
		// so both halves affect the hash.
		long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
