package com.solvalio.pdf.layer.geometry;

import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fits bezier control points to the original data via a least squares
 * approach, using an iterative technique to arrive at a more accurate
 * parameterization.
 */
public class BezierFitter {

	private static final double		TOLERANCE	= 1e-6;
	private static final int		MAX_POINTS	= 10000;

	public static interface Segment2 {
		public Shape toShape();

		public Point2D getStartPoint();

		public Point2D getEndPoint();
	}

	public static class LineSegment implements Segment2 {
		Point2D	start, end;

		public LineSegment(Point2D start, Point2D end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public Shape toShape() {
			return new Line2D.Float(start, end);
		}

		@Override
		public Point2D getStartPoint() {
			return start;
		}

		@Override
		public Point2D getEndPoint() {
			return end;
		}
	};

	public static class CubicSegment implements Segment2 {
		public Point2D.Double	start, end, control1, control2;

		public CubicSegment(Point2D start, Point2D control1, Point2D control2, Point2D end) {
			// Copies the coordinates, so later changes to the passed points do not reach the
			// segment; LineSegment keeps the given references.
			this.start = new Point2D.Double(start.getX(), start.getY());
			this.end = new Point2D.Double(end.getX(), end.getY());
			this.control1 = new Point2D.Double(control1.getX(), control1.getY());
			this.control2 = new Point2D.Double(control2.getX(), control2.getY());
		}

		@Override
		public Shape toShape() {
			return new CubicCurve2D.Double(start.x, start.y, control1.x, control1.y, control2.x, control2.y, end.x, end.y);
		}

		@Override
		public Point2D getStartPoint() {
			return start;
		}

		@Override
		public Point2D getEndPoint() {
			return end;
		}
	};

	public static List<CubicSegment> fitCurve(double[][] ddPoints, double maxError) {
		Point2D[] point2ds = new Point2D[ddPoints.length];
		for (int cnt = 0; cnt < ddPoints.length; cnt++) {
			point2ds[cnt] = new Point2D.Double(ddPoints[cnt][0], ddPoints[cnt][1]);
		}

		return fitCurve(point2ds, maxError);
	}

	/**
	 * Fit a Bezier curve to a (sub)set of digitized points.
	 * 
	 * @param points
	 *            Digitized points
	 * @param maxError
	 *            User-defined error squared
	 */
	public static List<CubicSegment> fitCurve(Point2D[] points, double maxError) {

		// At least 2 points are needed, because leftTangent reads points[1]. maxError is compared
		// with squared distances. Segments come out in order, each starting where the previous one
		// ends.
		int leftIndex = 0, rightIndex = points.length - 1;

		/* Unit tangent vector at the first point */
		DoubleVector tHat1 = leftTangent(points, leftIndex);

		/* Unit tangent vector at the last point */
		DoubleVector tHat2 = rightTangent(points, rightIndex);

		LinkedList<CubicSegment> out = new LinkedList<>();

		fitRecursive(points, leftIndex, rightIndex, tHat1, tHat2, maxError, out);

		return out;
	}

	private static void fitRecursive(Point2D[] points, int leftIndex, int rightIndex, DoubleVector tHat1, DoubleVector tHat2,
			double maxError, List<CubicSegment> out) {
		int maxIterations = 4;
		// The error is a squared distance, and reparameterization is tried only while it is below
		// maxError squared. Example: a maxError of 4 allows iteration while the error is below 16.
		// With maxError below 1 this limit is smaller than maxError, so iteration never runs.
		double iterationError = maxError * maxError;

		int nPts = rightIndex - leftIndex + 1;
		// Carries the index of the worst point out of findMaxError. It is an index into points,
		// not into u.
		AtomicInteger splitIndex = new AtomicInteger();

		/* 2 points, use heuristic to make bezier from them directly */
		if (nPts == 2) {
			// With two points, each inner control point goes one third of the chord out along its
			// tangent. Example: (0,0) to (3,0) with tangents (1,0) and (-1,0) gives controls (1,0)
			// and (2,0).
			double dist = points[leftIndex].distance(points[rightIndex]) / 3.0;

			ControlPoint[] bezCurve = new ControlPoint[4];
			bezCurve[0] = new ControlPoint(points[leftIndex]);
			bezCurve[3] = new ControlPoint(points[rightIndex]);
			bezCurve[1] = new ControlPoint(tHat1).scaleAndAdd(dist, bezCurve[0]);
			bezCurve[2] = new ControlPoint(tHat2).scaleAndAdd(dist, bezCurve[3]);
			out.add(new CubicSegment(bezCurve[0], bezCurve[1], bezCurve[2], bezCurve[3]));
			return;
		}

		/* Parameterize points, and attempt to fit curve */
		double[] u = chordLengthParams(points, leftIndex, rightIndex);
		ControlPoint[] bezCurve = generateControlPoints(points, leftIndex, rightIndex, u, tHat1, tHat2);

		/* Find max deviation of points to fitted curve */
		double error = findMaxError(points, leftIndex, rightIndex, bezCurve, u, splitIndex);

		if (error < maxError) {
			out.add(new CubicSegment(bezCurve[0], bezCurve[1], bezCurve[2], bezCurve[3]));
			return;
		}

		/* If error not too large, try some reparameterization and iteration */
		if (error < iterationError) {
			for (int i = 0; i < maxIterations; i++) {
				double[] uPrime = reparameterize(points, leftIndex, rightIndex, u, bezCurve);
				bezCurve = generateControlPoints(points, leftIndex, rightIndex, uPrime, tHat1, tHat2);

				/* Find max deviation of points to fitted curve */
				error = findMaxError(points, leftIndex, rightIndex, bezCurve, uPrime, splitIndex);
				if (error < maxError) {
					out.add(new CubicSegment(bezCurve[0], bezCurve[1], bezCurve[2], bezCurve[3]));
					return;
				}

				// Each pass refines the previous pass's parameters, not the chord-length ones.
				u = uPrime;
			}
		}

		/*
		 * Fitting failed -- split at max error point and fit recursively
		 */
		DoubleVector tHatCenter = centerTangent(points, splitIndex.get());
		// Both halves include the split point, so the pieces join there. The left half is fitted
		// first to keep out in order. splitIndex lies strictly between the ends, so each half is
		// shorter than this range.
		fitRecursive(points, leftIndex, splitIndex.get(), tHat1, tHatCenter, maxError, out);
		// centerTangent points back toward the previous point, which suits the end of the left
		// half. Negated, it points forward as the start tangent of the right half.
		tHatCenter.negate();
		fitRecursive(points, splitIndex.get(), rightIndex, tHatCenter, tHat2, maxError, out);
	}

	/**
	 * Use least-squares method to find Bezier control points for region.
	 */
	static ControlPoint[] generateControlPoints(Point2D[] points, int leftIndex, int rightIndex, double[] u, DoubleVector tHat1,
			DoubleVector tHat2) {
		int 			i;
		// Sized by MAX_POINTS, so a range of more than 10000 points throws
		// ArrayIndexOutOfBoundsException.
		DoubleVector[][]	A = new DoubleVector[MAX_POINTS][2];
		double[][]		C = new double[2][2];
		double[]		X = new double[2];
		double			det_C0_C1, det_C0_X, det_X_C1;
		double			alpha_l, alpha_r;
		
		ControlPoint[] bezCurve = new ControlPoint[4];

		/* Compute the A's */
		int numPts = rightIndex - leftIndex + 1;
		// u is indexed from 0, while points is indexed from leftIndex.
		for (i = 0; i < numPts; i++) {
			DoubleVector v1 = new DoubleVector(tHat1);
			DoubleVector v2 = new DoubleVector(tHat2);
			v1.scale(bernstein1(u[i]));
			v2.scale(bernstein2(u[i]));
			A[i][0] = v1;
			A[i][1] = v2;
		}

		/* Create the C and X matrices */
		C[0][0] = 0.0;
		C[0][1] = 0.0;
		C[1][0] = 0.0;
		C[1][1] = 0.0;
		X[0] = 0.0;
		X[1] = 0.0;

		for (i = 0; i < numPts; i++) {
			C[0][0] += A[i][0].dot(A[i][0]);
			C[0][1] += A[i][0].dot(A[i][1]);
			C[1][0] = C[0][1];
			C[1][1] += A[i][1].dot(A[i][1]);

			// v7 is the curve at u with both inner controls placed on the end points:
			// points[left]·(B0+B1) + points[right]·(B2+B3). ddTmp is the data point's offset from
			// it.
			DoubleTuple v1 = new DoubleVector(ControlPoint.asDoublePoint(points[rightIndex]));
			v1.scale(bernstein2(u[i]));
			DoubleTuple v2 = new DoubleVector(ControlPoint.asDoublePoint(points[rightIndex]));
			v2.scale(bernstein3(u[i]));
			DoubleTuple v3 = new DoubleVector(v1);
			v3.add(v2);
			DoubleTuple v4 = new DoubleVector(ControlPoint.asDoublePoint(points[leftIndex]));
			v4.scale(bernstein1(u[i]));
			DoubleTuple v5 = new DoubleVector(v4);
			v5.add(v3);
			DoubleTuple v6 = new DoubleVector(ControlPoint.asDoublePoint(points[leftIndex]));
			v6.scale(bernstein0(u[i]));
			DoubleTuple v7 = new DoubleVector(v6);
			v7.add(v5);

			DoubleVector ddTmp = new DoubleVector(ControlPoint.asDoublePoint(points[leftIndex + i]));
			ddTmp.sub(v7);

			X[0] += A[i][0].dot(ddTmp);
			X[1] += A[i][1].dot(ddTmp);
		}

		/* Compute the determinants of C and X */
		det_C0_C1 = C[0][0] * C[1][1] - C[1][0] * C[0][1];
		det_C0_X = C[0][0] * X[1] - C[0][1] * X[0];
		det_X_C1 = X[0] * C[1][1] - X[1] * C[0][1];

		/* Finally, derive alpha values */
		alpha_l = (det_C0_C1 == 0) ? 0.0 : det_X_C1 / det_C0_C1;
		alpha_r = (det_C0_C1 == 0) ? 0.0 : det_C0_X / det_C0_C1;

		/*
		 * If an alpha is too small, use a simple heuristic instead
		 */
		double segLength = points[leftIndex].distance(points[rightIndex]);
		// The threshold scales with the chord, so a chord of 100 gives 1e-4. Negative alphas,
		// which would put a control point behind its tangent, also fall back. With a zero-length
		// chord epsilon is 0, and alphas of 0 are kept.
		double epsilon = TOLERANCE * segLength;
		if (alpha_l < epsilon || alpha_r < epsilon) {
			// fall back on standard (probably inaccurate) formula, and subdivide further if needed.
			double dist = segLength / 3.0;
			bezCurve[0] = new ControlPoint(points[leftIndex]);
			bezCurve[3] = new ControlPoint(points[rightIndex]);
			DoubleVector v1 = new DoubleVector(tHat1);
			v1.scaleAdd(dist, bezCurve[0].toDoublePoint());
			bezCurve[1] = new ControlPoint(v1);
			DoubleVector v2 = new DoubleVector(tHat2);
			v2.scaleAdd(dist, bezCurve[3].toDoublePoint());
			bezCurve[2] = new ControlPoint(v2);
			return (bezCurve);
		}

		/* First and last control points of the Bezier curve are */
		/* positioned exactly at the first and last data points */
		/* Control points 1 and 2 are positioned an alpha distance out */
		/* on the tangent vectors, left and right, respectively */
		bezCurve[0] = new ControlPoint(points[leftIndex]);
		bezCurve[3] = new ControlPoint(points[rightIndex]);
		DoubleVector v1 = new DoubleVector(tHat1);
		v1.scaleAdd(alpha_l, bezCurve[0].toDoublePoint());
		bezCurve[1] = new ControlPoint(v1);
		DoubleVector v2 = new DoubleVector(tHat2);
		v2.scaleAdd(alpha_r, bezCurve[3].toDoublePoint());
		bezCurve[2] = new ControlPoint(v2);
		return (bezCurve);
	}

	/**
	 * Given set of points and their parameterization, try to find a better
	 * parameterization.
	 */
	static double[] reparameterize(Point2D[] points, int leftIndex, int rightIndex, double[] u, Point2D[] bezCurve) {
		int nPts = rightIndex - leftIndex + 1;
		int i;
		double[] uPrime = new double[nPts]; /* New parameter values */

		for (i = leftIndex; i <= rightIndex; i++) {
			uPrime[i - leftIndex] = refineParameter(bezCurve, points[i], u[i - leftIndex]);
		}
		return (uPrime);
	}

	// Use Newton-Raphson iteration to refine a parameterization.
	static double refineParameter(Point2D[] bezier, Point2D point, double uu) {

		// Compute Q(u)
		Point2D[] bezier1 = new Point2D[3];
		Point2D[] bezier2 = new Point2D[2];
		Point2D bezierPt = evaluateBezier(3, bezier, uu);

		// Generate control vertices for Q'
		for (int i = 0; i <= 2; i++) {
			// Q' has degree 2 with controls 3·(P[i+1]−P[i]). Q'' has degree 1 with controls
			// 2·(Q'[i+1]−Q'[i]).
			double x = (bezier[i + 1].getX() - bezier[i].getX()) * 3.0;
			double y = (bezier[i + 1].getY() - bezier[i].getY()) * 3.0;
			bezier1[i] = new Point2D.Double(x, y);
		}

		// Generate control vertices for Q''
		for (int i = 0; i <= 1; i++) {
			double x = (bezier1[i + 1].getX() - bezier1[i].getX()) * 2.0;
			double y = (bezier1[i + 1].getY() - bezier1[i].getY()) * 2.0;
			bezier2[i] = new Point2D.Double(x, y);
		}

		Point2D bezierPt1 = evaluateBezier(2, bezier1, uu);

		Point2D bezierPt2 = evaluateBezier(1, bezier2, uu);

		// Compute f(u)/f'(u)
		double numerator = (bezierPt.getX() - point.getX()) * (bezierPt1.getX()) + (bezierPt.getY() - point.getY()) * (bezierPt1.getY());
		double denominator = (bezierPt1.getX()) * (bezierPt1.getX()) + (bezierPt1.getY()) * (bezierPt1.getY())
				+ (bezierPt.getX() - point.getX()) * (bezierPt2.getX())
				+ (bezierPt.getY() - point.getY()) * (bezierPt2.getY());

		if (denominator == 0.) {
			return (uu); /* give up trying to fix it */
		}

		/* u = u - f(u)/f'(u) */
		return uu - (numerator / denominator);
	}

	/**
	 * Evaluate a Bezier curve at a particular parameter value
	 */
	static Point2D evaluateBezier(int degree, Point2D[] bezier, double uu) {
		Point2D[] VTemp = new Point2D[degree + 1];

		/* Copy array */
		for (int i = 0; i <= degree; i++) {
			// Works on copies, so the caller's control points are not moved and the result is a
			// new point. Example: degree 1 at u = 0.5 gives the midpoint.
			VTemp[i] = new Point2D.Double(bezier[i].getX(), bezier[i].getY());
		}

		/* Triangle computation */
		for (int i = 1; i <= degree; i++) {
			for (int j = 0; j <= degree - i; j++) {
				double x = (1.0 - uu) * VTemp[j].getX() + uu * VTemp[j + 1].getX();
				double y = (1.0 - uu) * VTemp[j].getY() + uu * VTemp[j + 1].getY();
				VTemp[j].setLocation(x, y);
			}
		}

		return (VTemp[0]);
	}

	/*
	 * B0, B1, B2, B3 : Bezier multipliers
	 */
	static double bernstein0(double u) {
		// The four weights sum to 1. At u = 0.5 they are 0.125, 0.375, 0.375 and 0.125.
		double tmp = 1.0 - u;
		return (tmp * tmp * tmp);
	}

	static double bernstein1(double u) {
		double tmp = 1.0 - u;
		return (3 * u * (tmp * tmp));
	}

	static double bernstein2(double u) {
		double tmp = 1.0 - u;
		return (3 * u * u * tmp);
	}

	static double bernstein3(double u) {
		return (u * u * u);
	}

	/**
	 * @return unit tangent vector at first data point (left)
	 */
	static DoubleVector leftTangent(Point2D[] points, int leftIndex) {
		// If the first two points coincide, the vector is zero and normalize leaves NaN
		// components.
		DoubleVector tHat1 = new DoubleVector(ControlPoint.asDoublePoint(points[leftIndex + 1]));
		tHat1.sub(ControlPoint.asDoublePoint(points[leftIndex]));
		tHat1.normalize();
		return tHat1;
	}

	/**
	 * @return unit tangent vector at last data point (right)
	 */
	static DoubleVector rightTangent(Point2D[] points, int rightIndex) {
		// Points from the last point back toward its neighbour, so the end tangent faces into the
		// curve.
		DoubleVector tHat2 = new DoubleVector(ControlPoint.asDoublePoint(points[rightIndex - 1]));
		tHat2.sub(ControlPoint.asDoublePoint(points[rightIndex]));
		tHat2.normalize();
		return tHat2;
	}

	/**
	 * @return unit tangent vector at the given center data point
	 */
	static DoubleVector centerTangent(Point2D[] points, int center) {
		DoubleVector V1 = new DoubleVector(ControlPoint.asDoublePoint(points[center - 1]));
		V1.sub(new ControlPoint(points[center]).toDoublePoint());
		DoubleVector V2 = new DoubleVector(ControlPoint.asDoublePoint(points[center]));
		V2.sub(ControlPoint.asDoublePoint(points[center + 1]));
		DoubleVector tHatCenter = new DoubleVector((V1.x + V2.x) / 2.0, (V1.y + V2.y) / 2.0);
		tHatCenter.normalize();
		return tHatCenter;
	}

	/**
	 * Assign parameter values to digitized points using relative distances
	 * between points.
	 */
	static double[] chordLengthParams(Point2D[] points, int leftIndex, int rightIndex) {
		int i;
		double[] u = new double[rightIndex - leftIndex + 1];

		/* Total chord length */
		u[0] = 0.0;

		/* Cumulative sum */
		for (i = leftIndex + 1; i <= rightIndex; i++) {
			// Cumulative distance along the polyline, later scaled to [0, 1]. Example: (0,0),
			// (3,0), (3,4) gives 0, 3/7, 1.
			u[i - leftIndex] = u[i - leftIndex - 1] + points[i - 1].distance(points[i]);
		}
		// The last entry is divided last, so every earlier entry still uses the undivided total.
		// If all points coincide, the total is 0 and the values become NaN.
		for (i = leftIndex + 1; i <= rightIndex; i++) {
			u[i - leftIndex] /= u[rightIndex - leftIndex];
		}
		return (u);
	}

	/**
	 * Find the maximum squared distance of digitized points to fitted curve.
	 */
	static double findMaxError(Point2D[] points, int leftIndex, int rightIndex, Point2D[] bezCurve, double[] u,
			AtomicInteger splitIndex) {
		int i;
		double maxDistance;
		double distance; /* Current error */

		// Need to initialize split point in case max error is 0.
		splitIndex.set((rightIndex - leftIndex + 1) / 2);

		maxDistance = 0.0;
		// The end points are skipped because the curve passes through them exactly. Using >= sends
		// ties to the later point. It also always sets splitIndex when there is an interior point,
		// unless a distance is NaN.
		for (i = leftIndex + 1; i < rightIndex; i++) {
			Point2D f = evaluateBezier(3, bezCurve, u[i - leftIndex]);
			DoubleVector v1 = new DoubleVector(f.getX() - points[i].getX(), f.getY() - points[i].getY());
			distance = v1.lengthSquared(); /* Distance squared */
			if (distance >= maxDistance) {
				maxDistance = distance;
				splitIndex.set(i);
			}
		}
		return (maxDistance);
	}
	
	public static class ControlPoint extends Point2D.Double {
		
		private static final long serialId = -1482403817370130793L;

		public ControlPoint(DoubleTuple point) {
			super(point.x, point.y);
		}
		
		public ControlPoint(Point2D point) {
			super(point.getX(), point.getY());
		}
		
		public ControlPoint(double x, double y) {
			super(x,y);
		}
		
		/**
		 * These return new points and leave this one unchanged.
		 */
		public ControlPoint scale(double scale) {
			return new ControlPoint(getX() * scale, getY() * scale);
		}
		
		public ControlPoint scaleAndAdd(double scale, Point2D other) {
			return new ControlPoint(getX() * scale + other.getX(), getY() * scale + other.getY());
		}
		
		public ControlPoint subtract(Point2D other) {
			return new ControlPoint(getX() - other.getX(), getY() - other.getY());
		}
		
		public DoublePoint toDoublePoint() {
			return asDoublePoint(this);
		}
		
		public static DoublePoint asDoublePoint(Point2D point) {
			return new DoublePoint(point.getX(), point.getY());
		}
	}
}
