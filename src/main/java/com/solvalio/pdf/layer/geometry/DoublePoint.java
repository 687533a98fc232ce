/*
 * Two-dimensional point with double coordinates held in DoubleTuple, adding four ways to measure
 * the distance to another point; none of them changes either point.
 */
package com.solvalio.pdf.layer.geometry;

import java.io.Serializable;

/******************************************************************************
**
** Represents a point as a tuple of 2 doubles.
**
******************************************************************************/

public class DoublePoint extends DoubleTuple implements Serializable {
  static final long serialId = 1133748791492571954L;

  public DoublePoint(double x, double y) {
    super(x, y);
  }


  public DoublePoint(double[] v) { super(v); }
  public DoublePoint(DoublePoint v) { super(v); }
  public DoublePoint(FloatPosition v) { super(v); }
  public DoublePoint(DoubleTuple v) { super(v); }
  public DoublePoint(FloatPoint v) { super(v); }

  public DoublePoint() {}

  /**
   * Skips the square root, so it is cheaper when distances only need comparing; from (0,0) to
   * (3,4) it gives 25, where distance gives 5.
   */
  final public double distanceSquared(DoublePoint v) {
    double diff0 = this.x - v.x;
    double diff1 = this.y - v.y;
    return (diff0 * diff0 + diff1 * diff1);
  }


  final public double distance(DoublePoint v) {
    double diff0 = this.x - v.x;
    double diff1 = this.y - v.y;
    return Math.sqrt(diff0 * diff0 + diff1 * diff1);
  }


  /**
   * Sum of the axis differences: from (0,0) to (3,4) it gives 3 + 4 = 7.
   */
  final public double manhattanDistance(DoublePoint v) {
    return Math.abs(this.x - v.x) + Math.abs(this.y - v.y);
  }


  /**
   * Largest single axis difference: from (0,0) to (3,4) it gives 4.
   */
  final public double chebyshevDistance(DoublePoint v) {
    return Math.max(Math.abs(this.x - v.x), Math.abs(this.y - v.y));
  }
}
