/*
 * Two-dimensional vector with double components, adding dot product, length, normalization and
 * angle; BezierFitter uses dot for its least-squares sums and normalize for its unit tangents.
 */
package com.solvalio.pdf.layer.geometry;

import java.io.Serializable;

/******************************************************************************
**
** Represents a vector as a tuple of 2 doubles, with vector-specific
** operations (dot product, length, etc.).
**
******************************************************************************/

public class DoubleVector extends DoubleTuple implements Serializable {
  static final long serialId = 8572646365302599857L;

  public DoubleVector(double x, double y) { super(x, y); }

  public DoubleVector(double[] v) { super(v); }
  public DoubleVector(DoubleVector v) { super(v); }
  public DoubleVector(FloatVector v) { super(v); }
  public DoubleVector(DoubleTuple v) { super(v); }
  public DoubleVector(FloatPoint v) { super(v); }

  public DoubleVector() {}

  final public double dot(DoubleVector v) { return (this.x * v.x + this.y * v.y); }
  final public double length() { return Math.sqrt(x * x + y * y); }
  final public double lengthSquared() { return (x * x + y * y); }

  /**
   * Writes the unit vector of v into this one and leaves v unchanged; a zero-length v gives NaN
   * components.
   */
  final public void setNormalized(DoubleVector v) {
    double inv = 1. / Math.sqrt(v.x * v.x + v.y * v.y);
    this.x = v.x * inv;
    this.y = v.y * inv;
  }


  /**
   * Works in place: (3,4) has length 5 and becomes (0.6,0.8); a zero vector becomes (NaN,NaN).
   */
  final public void normalize() {
    double inv = 1. / Math.sqrt(x * x + y * y);
    x *= inv;
    y *= inv;
  }


  final public double angleTo(DoubleVector v) {
    // Rounding can push the cosine just past ±1, where acos would return NaN, so it is clamped;
    // the result is in radians from 0 to π.
    double cos = dot(v) / (length() * v.length());

    if (cos < -1.0) cos = -1.0;
    if (cos > 1.0) cos = 1.0;

    return Math.acos(cos);
  }
}
