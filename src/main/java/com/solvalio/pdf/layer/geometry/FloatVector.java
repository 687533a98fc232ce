/*
 * Single-precision counterpart of DoubleVector, built on FloatPoint, with the same dot product,
 * length, normalization and angle operations.
 */
package com.solvalio.pdf.layer.geometry;

import java.io.Serializable;

public class FloatVector extends FloatPoint implements Serializable {
  static final long serialId = -2168194326883512320L;

  public FloatVector(float x, float y) {
    super(x, y);
  }

  public FloatVector(float[] v) { super(v); }
  public FloatVector(FloatVector v) { super(v); }
  public FloatVector(DoubleVector v) { super(v); }
  public FloatVector(FloatPoint v) { super(v); }
  public FloatVector(DoubleTuple v) { super(v); }

  public FloatVector() {}

  final public float dot(FloatVector v) { return (this.x * v.x + this.y * v.y); }
  final public float length() { return (float)Math.sqrt(x * x + y * y); }
  final public float lengthSquared() { return (x * x + y * y); }

  final public void setNormalized(FloatVector v) {
    // The square root and its inverse are taken in double and only the factor is narrowed to
    // float; a zero-length v gives NaN.
    float inv = (float)(1. / Math.sqrt(v.x * v.x + v.y * v.y));
    this.x = v.x * inv;
    this.y = v.y * inv;
  }


  final public void normalize() {
    float inv = (float)(1. / Math.sqrt(x * x + y * y));
    x *= inv;
    y *= inv;
  }


  final public float angleTo(FloatVector v) {
    // The cosine is a float quotient widened to double and clamped to [-1,1] so acos cannot return
    // NaN; the radian result is narrowed to float.
    double cos = dot(v) / (length() * v.length());

    if (cos < -1.0) cos = -1.0;
    if (cos > 1.0) cos = 1.0;

    return (float)Math.acos(cos);
  }
}
