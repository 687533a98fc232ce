/*
 * Holds one patch of a mesh shading as 16 Bézier control points and four corner colors, and
 * reduces it to triangles. subdivide tests which boundary curves are flat and then halves the
 * patch along one axis by de Casteljau splitting. The new half is linked in right after the patch
 * through next, so repeated calls grow one ordered chain. Each piece keeps a parametric bounds
 * rectangle inside the unit square, which colorAt uses to interpolate the corner colors.
 * buildPatch then cuts the four corner points into two triangles, picking the diagonal from the
 * turn direction at each corner.
 */
package com.solvalio.rb.shading;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class CoonsPatch implements Cloneable {
	/**
	 * Indices 0-11 run around the boundary as four cubic curves that share end points: 0-1-2-3,
	 * 3-4-5-6, 6-7-8-9 and 9-10-11-0. Points 12-15 are interior points, either read directly or
	 * derived by computeInteriorPoints.
	 */
	public Point2D.Double[] controls = new Point2D.Double[16];
	/**
	 * One component array per corner; colorAt pairs index 0 with parametric (0,0), 1 with (0,1), 2
	 * with (1,1) and 3 with (1,0).
	 */
	public float[][] colors = new float[4][];
	/**
	 * Corner positions used for the triangles. cornerSet marks the entries already fixed, either
	 * from the end points of a flat edge or from a midpoint shared with a split sibling.
	 */
	private Point2D.Double[] corners = new Point2D.Double[4];
	private boolean[] cornerSet = new boolean[4];
	/**
	 * Parametric area of the unit square that this piece covers; each split halves it.
	 */
	private Rectangle2D.Double bounds = new Rectangle2D.Double(0.0d, 0.0d, 1.0d, 1.0d);
	/**
	 * The flat flags are sticky: subdivide only ORs in new tests, and a split clears only the flag
	 * of the freshly cut edge.
	 */
	private boolean bottomFlat = false;
	private boolean topFlat = false;
	private boolean rightFlat = false;
	private boolean leftFlat = false;
	private boolean tensor = false;
	/**
	 * The split counts are incremented before the copy is made, so both halves carry them and the
	 * cap of six applies along the whole line of descent, not per piece.
	 */
	private int horizontalSplits;
	private int verticalSplits;
	public CoonsPatch next = null;
	
	/**
	 * The flag makes subdivide also test the interior curves for flatness.
	 */
	public CoonsPatch(boolean b) {
		tensor = b;
	}
	
	/**
	 * Control and corner points are copied into new objects, so a split can move them in either
	 * patch independently. The colors array is cloned shallowly, so both patches share the
	 * per-corner component arrays. next stays null.
	 */
	public CoonsPatch(CoonsPatch pch) {
		for (int i = 0; i < controls.length; i++) if (pch.controls[i] != null) controls[i] = new Point2D.Double(pch.controls[i].x, pch.controls[i].y);	
		for (int i = 0; i < corners.length; i++) if (pch.corners[i] != null) corners[i] = new Point2D.Double(pch.corners[i].x, pch.corners[i].y);
		bounds = (Rectangle2D.Double) pch.bounds.clone();
		colors = pch.colors.clone();
		cornerSet = pch.cornerSet.clone();
		bottomFlat = pch.bottomFlat; topFlat = pch.topFlat; rightFlat = pch.rightFlat; leftFlat = pch.leftFlat;
		tensor = pch.tensor;
		horizontalSplits = pch.horizontalSplits;
		verticalSplits = pch.verticalSplits;
	}
	
	/**
	 * Each curve is listed in the order interiorPoint indexes it. Point 12 uses (1,1), 13 uses
	 * (1,2), 14 uses (2,2) and 15 uses (2,1).
	 */
	public void computeInteriorPoints() {
		Point2D.Double[] _l = new Point2D.Double[] {controls[0],controls[11],controls[10],controls[9]};
		Point2D.Double[] _r = new Point2D.Double[] {controls[3],controls[4],controls[5],controls[6]};
		Point2D.Double[] _t = new Point2D.Double[] {controls[0],controls[1],controls[2],controls[3]};
		Point2D.Double[] _b = new Point2D.Double[] {controls[9],controls[8],controls[7],controls[6]};
	
		controls[12] = interiorPoint(1, 1, _l, _r, _t, _b);
		controls[13] = interiorPoint(1, 2, _l, _r, _t, _b);
		controls[14] = interiorPoint(2, 2, _l, _r, _t, _b);
		controls[15] = interiorPoint(2, 1, _l, _r, _t, _b);
	}

	// Interior control point at (i/3, j/3) derived from the four boundary curves
	private Point2D.Double interiorPoint(int i, int j, Point2D.Double[] l, Point2D.Double[] r, Point2D.Double[] t, Point2D.Double[] b) {
		double u = i / 3.0;
		double v = j / 3.0;
		
		// Adds the left and right curve points blended by v to the top and bottom points blended
		// by u, then subtracts the bilinear blend of corners 0, 9, 3 and 6. For i = j = 1 the
		// corner weights are 4/9, 2/9, 2/9 and 1/9.
		double x = (1 - v) * l[i].x + v * r[i].x + ((1 - u) * t[j].x + u * b[j].x) - ((1 - v) * ((1 - u) * l[0].x + u * l[3].x) +
				v * ((1 - u) * r[0].x + u * r[3].x));
		double y = (1 - v) * l[i].y + v * r[i].y + ((1 - u) * t[j].y + u * b[j].y) - ((1 - v) * ((1 - u) * l[0].y + u * l[3].y) +
				v * ((1 - u) * r[0].y + u * r[3].y));
		
		return new Point2D.Double(x, y);
	}
	
	/**
	 * Decides a final split for a patch whose top and bottom are flat, using the sign of the turn
	 * at each corner. Returns false when a turn is zero or when no split applies.
	 */
	private boolean trySplit(boolean split) {
		Point2D.Double[] corners = new Point2D.Double[4];
		for (int i = 0; i < 4; i++) corners[i] = cornerSet[i] ? this.corners[i] : this.corners[3 * i];
		
		Point2D.Double[] edges = new Point2D.Double[4];
		for (int i = 0; i < 4; i++) {
			// (i - 1) & 0x3 wraps to the previous corner, so for i = 0 it gives 3 and edges[0]
			// runs from corner 3 to corner 0.
			int p = (i - 1) & 0x3;
			edges[i] = new Point2D.Double(corners[i].x - corners[p].x, corners[i].y - corners[p].y);
		}
		
		int[] dir = new int[4];
		for (int i = 0; i < 4; i++) {
			int n = (i + 1) & 0x3;
			// The cross product of consecutive edges gives the turn at corner i+1. A zero means
			// collinear or coincident corners, and the method gives up without splitting.
			double d = edges[i].y * edges[n].x - edges[i].x * edges[n].y;
			if (d == 0) return false;
			else if (d > 0) dir[i] = 1;
			else dir[i] = -1;
		}
		
		// If the turns at both ends of edge 0 match and those at both ends of edge 2 match, the
		// patch is halved vertically, provided one of those edges has squared length above 2.
		if (dir[0] == dir[3] && dir[1] == dir[2] && 
				(edges[0].x * edges[0].x + edges[0].y * edges[0].y > 2 || 
				 edges[2].x * edges[2].x + edges[2].y * edges[2].y > 2)) return splitVertical();
		else if (!split && dir[0] == dir[1] && dir[2] == dir[3]) {
			// In this branch all four turns are alike, so the quadrilateral is convex and needs no
			// further split.
			if (dir[0] == dir[2]) return false;
			else if (edges[1].x * edges[1].x + edges[1].y * edges[1].y > 2 ||
					edges[3].x * edges[3].x + edges[3].y * edges[3].y > 2) return splitHorizontal();
		}
		
		return false;
	}
	
	private boolean splitHorizontal() {
		// Post-increment means the test sees the old count: six splits succeed, and the seventh
		// attempt returns false and leaves the patch unchanged.
		if (horizontalSplits++ >= 6) return false;
		
		CoonsPatch np = new CoonsPatch(this);
		np.next = next;
		next = np;
		
		// Halves the four curves that run from edge 0-3 toward edge 9-6. This patch keeps the
		// halves that touch curve 0-1-2-3, and np keeps the halves that touch curve 9-8-7-6.
		splitCurves(this, np, 3, 4, 5, 6);
		splitCurves(this, np, 2, 13, 14, 7);
		splitCurves(this, np, 1, 12, 15, 8);
		splitCurves(this, np, 0, 11, 10, 9);
		
		double l = bounds.x;
		double t = bounds.y;
		double h = bounds.height;
		double r = bounds.x + bounds.width;
		double m = bounds.x + bounds.width / 2;
		// Bounds are halved along x to match: for (0,0,1,1) this patch keeps x from 0 to 0.5 and
		// np gets 0.5 to 1.
		bounds.setRect(l, t, m - l, h);
		np.bounds.setRect(m, t, r - m, h);
		
		// The cut edge is new on both sides, so its flatness must be retested. For this patch the
		// cut is curve 9-8-7-6, for np curve 0-1-2-3.
		topFlat = false;
		np.bottomFlat = false;
		
		// A flat side stays straight after halving, so the midpoint of its two corners becomes a
		// corner both halves share. Otherwise the corners are cleared so buildPatch refills them
		// from the control points.
		if (rightFlat) {
			np.corners[1] = corners[2] = midpoint(np.corners[1], np.corners[2]);
			cornerSet[2] = np.cornerSet[1] = true;
		} else {
			corners[2] = null;
			cornerSet[2] = false;
			np.corners[1] = null;
			np.cornerSet[1] = false;
		}
		
		if (leftFlat) {
			np.corners[0] = corners[3] = midpoint(np.corners[0], np.corners[3]);
			cornerSet[3] = np.cornerSet[0] = true;
		} else {
			corners[3] = null;
			cornerSet[3] = false;
			np.corners[0] = null;
			np.cornerSet[0] = false;
		}
		
		return true;
	}
	
	/**
	 * Mirrors splitHorizontal for the other parameter. It halves curves 0-1-2-3, 11-12-13-4,
	 * 10-15-14-5 and 9-8-7-6, with this patch keeping the 0-11-10-9 side. It also halves bounds
	 * along y and shares midpoints on the flat 0-3 and 9-6 edges.
	 */
	private boolean splitVertical() {
		if (verticalSplits++ >= 6) return false;
		
		CoonsPatch np = new CoonsPatch(this);
		np.next = next;
		next = np;
		
		splitCurves(this, np, 0, 1, 2, 3);
		splitCurves(this, np, 11, 12, 13, 4);
		splitCurves(this, np, 10, 15, 14, 5);
		splitCurves(this, np, 9, 8, 7, 6);
		
		double l = bounds.x;
		double t = bounds.y;
		double w = bounds.width;
		double b = bounds.y + bounds.height;
		double m = bounds.y + bounds.height / 2;
		bounds.setRect(l, t, w, m - t);
		np.bounds.setRect(l, m, w, b - m);
		
		// The cut is this patch's curve 3-4-5-6 and np's curve 0-11-10-9.
		rightFlat = false;
		np.leftFlat = false;
		
		if (bottomFlat) {
			corners[1] = np.corners[0] = midpoint(np.corners[0], np.corners[1]);
			cornerSet[1] = np.cornerSet[0] = true;
		} else {
			corners[1] = null;
			np.corners[0] = null;
			cornerSet[1] = false;
			np.cornerSet[0] = false;
		}
		
		if (topFlat) {
			corners[2] = np.corners[3] = midpoint(np.corners[3], np.corners[2]);
			cornerSet[2] = np.cornerSet[3] = true;
		} else {
			corners[2] = null;
			np.corners[3] = null;
			cornerSet[2] = false;
			np.cornerSet[3] = false;
		}
		
		return true;
	}

	// Splits the cubic curve i-j-k-l of op in half; the second half goes to np
	private static void splitCurves(CoonsPatch op, CoonsPatch np, int i, int j, int k, int l) {
		// The points of op are overwritten in place while still needed, so this order of steps
		// matters. np's points must already exist, since they are written into rather than
		// replaced.
		Point2D.Double m = midpoint(op.controls[j], op.controls[k]);
		// Saves the old end point into np before op's point l is overwritten below.
		np.controls[l].x = op.controls[l].x;  np.controls[l].y = op.controls[l].y;
		
		midpointInto(op.controls[i], op.controls[j], op.controls[j]);
		midpointInto(op.controls[k], op.controls[l], np.controls[k]);
		midpointInto(op.controls[j], m, op.controls[k]);
		midpointInto(np.controls[k], m, np.controls[j]);
		// Worked example with (0,0), (0,3), (3,3), (3,0): m = (1.5,3), op j = (0,1.5), np k =
		// (3,1.5), op k = (0.75,2.25) and np j = (2.25,2.25). Then op l = (1.5,2.25), the curve's
		// point at t = 1/2, which np's half also starts from.
		midpointInto(op.controls[k], np.controls[j], op.controls[l]);
		
		np.controls[i].x = op.controls[l].x;  np.controls[i].y = op.controls[l].y;
	}
	
	private static Point2D.Double midpoint(Point2D.Double a, Point2D.Double b) {
		return new Point2D.Double((a.x + b.x) / 2.0, (a.y + b.y) / 2.0);
	}
	
	private static void midpointInto(Point2D.Double a, Point2D.Double b, Point2D.Double into) {
		into.x = (a.x + b.x) / 2;
		into.y = (a.y + b.y) / 2;
	}
	
	/**
	 * Flat if b lies within sqrt(2) of the point one third along a-d and c stays within sqrt(2) of
	 * the point two thirds along a-d shifted by the same offset; for a = (0,0), d = (3,0), b should be near (1,0).
	 */
	private static boolean isFlat(Point2D.Double a, Point2D.Double b, Point2D.Double c, Point2D.Double d) {
		double x = a.x + (d.x - a.x) / 3;
		double y = a.y + (d.y - a.y) / 3;
		
		double u = b.x - x;
		double v = b.y - y;
		if (u * u + v * v > 2) return false;
		
		// For a = (0,0), d = (3,0), b = (1,1) and c = (2,1): u = 0 and v = 1 pass, and p = q = 0,
		// so the curve counts as flat. Both limits compare squared distances with 2.
		double p = x + (d.x - a.x) / 3 + u - c.x;
		double q = y + (d.y - a.y) / 3 + v - c.y;
		if (p * p + q * q <= 2) return true;
		
		return false;
	}
	
	/**
	 * Performs one split step and returns true only if the patch was halved. With split set, no
	 * horizontal split is made.
	 */
	public boolean subdivide(boolean split) {
		// Curve 0-1-2-3 is tested as the bottom edge. Once it is flat, its end points become fixed
		// corners unless a split already set them.
		bottomFlat = bottomFlat || isFlat(controls[0], controls[1], controls[2], controls[3]);
		if (bottomFlat) {
			if (!cornerSet[0]) { corners[0] = controls[0]; cornerSet[0] = true; }
			if (!cornerSet[1]) { corners[1] = controls[3]; cornerSet[1] = true; }
		}
		topFlat = topFlat || isFlat(controls[9], controls[8], controls[7], controls[6]);
		if (topFlat) {
			if (!cornerSet[2]) { corners[2] = controls[6]; cornerSet[2] = true; }
			if (!cornerSet[3]) { corners[3] = controls[9]; cornerSet[3] = true; }
		}
		rightFlat = rightFlat || isFlat(controls[3], controls[4], controls[5], controls[6]);
		if (rightFlat) {
			if (!cornerSet[1]) { corners[1] = controls[3]; cornerSet[1] = true; }
			if (!cornerSet[2]) { corners[2] = controls[6]; cornerSet[2] = true; }
		}
		leftFlat = leftFlat || isFlat(controls[0], controls[11], controls[10], controls[9]);
		if (leftFlat) {
			if (!cornerSet[0]) { corners[0] = controls[0]; cornerSet[0] = true; }
			if (!cornerSet[3]) { corners[3] = controls[9]; cornerSet[3] = true; }
		}

		// A horizontal split comes first while either side curve is bent, or, for a tensor patch,
		// either inner curve in that direction. Once the sides are flat, vertical splits continue
		// until top and bottom are flat too. trySplit then decides on a last split.
		if (!split && (!rightFlat || !leftFlat || (tensor && (!isFlat(controls[1], controls[12], controls[15], controls[8]) || 
				!isFlat(controls[2], controls[13], controls[14], controls[7])))))
			return splitHorizontal();
		else if (bottomFlat && topFlat && (!tensor || (isFlat(controls[11], controls[12], controls[13], controls[4]) &&
				isFlat(controls[10], controls[15], controls[14], controls[5]))))
			return trySplit(split);
		else return splitVertical();
	}
	
	/**
	 * Prepends this patch's triangles to the chain pe. Each new ShadeEdge receives the previous
	 * one as its last argument, so the returned head leads back to pe.
	 */
	ShadeEdge buildPatch(ShadeEdge pe) {
		float l = (float) bounds.x;
		float t = (float) bounds.y;
		float r = (float) (bounds.x + bounds.width);
		float b = (float) (bounds.y + bounds.height);
		
		float[][] colors = new float[4][];
		int[] dir = new int[4];
		
		// Corners not fixed by flat edges fall back to the boundary control points 0, 3, 6 and 9.
		for (int i = 0; i < 4; i++) if (!cornerSet[i]) corners[i] = controls[3 * i];
		
		int neg = 0, pos = 0;
		colors[0] = colorAt(l, t);
		colors[1] = colorAt(l, b);
		colors[2] = colorAt(r, b);
		colors[3] = colorAt(r, t);
		
		for (int i = 0; i < 4; i++) {
			int p = (i - 1) & 0x3;
			int n = (i + 1) & 0x3;
			// The cross product of the incoming and outgoing edges at corner i gives the turn
			// there; it is zero for collinear or coincident corners.
			double d = (corners[i].x - corners[p].x) * (corners[n].y - corners[i].y) - (corners[i].y - corners[p].y) * (corners[n].x - corners[i].x);
			if (d == 0) dir[i] = 0;
			else if (d > 0) { dir[i] = 1; pos++; }
			else { dir[i] = -1; neg++; }
		}
		
		// All turns are alike, so the quadrilateral is convex and is cut along diagonal 0-2.
		if (pos == 4 || neg == 4) {
			ShadeEdge ne = new ShadeEdge(corners[0], corners[1], corners[2], colors[0], colors[1], colors[2], r, b, pe);
			return new ShadeEdge(corners[2], corners[3], corners[0], colors[2], colors[3], colors[0], r, b, ne);
		} else {
			if (neg > pos) {
				// Flipping the signs lets the cases below assume the majority turn is positive;
				// turns (-1,-1,-1,1) become (1,1,1,-1) with pos = 3.
				for (int i = 0; i < 4; i++) dir[i] = -dir[i];
				int t2 = neg; neg = pos; pos = t2;
			}
			if (pos == 3) {
				// With one odd corner the diagonal starts there. For the turns above, i = 3,
				// giving triangles 3-0-1 and 3-2-1.
				for (int i = 0; i < 4; i++) {
					if (dir[i] <= 0) {
						int p = (i - 1) & 0x3;
						int n = (i + 1) & 0x3;
						int o = (i + 2) & 0x3;
						ShadeEdge ne = new ShadeEdge(corners[i], corners[n], corners[o], colors[i], colors[n], colors[o], r, b, pe);
						return new ShadeEdge(corners[i], corners[p], corners[o], colors[i], colors[p], colors[o], r, b, ne);
					}
				}
			}
			if (pos == 2) {
				if (neg == 2) {
					// Two turns each way: both branches use triangle 0-1-3, together with either
					// 2-3-0 or 2-1-0.
					if (dir[0] == dir[1]) {
						ShadeEdge ne = new ShadeEdge(corners[0], corners[1], corners[3], colors[0], colors[1], colors[3], r, b, pe);
						return new ShadeEdge(corners[2], corners[3], corners[0], colors[2], colors[3], colors[0], r, b, ne);
					} else {
						ShadeEdge ne = new ShadeEdge(corners[0], corners[1], corners[3], colors[0], colors[1], colors[3], r, b, pe);
						return new ShadeEdge(corners[2], corners[1], corners[0], colors[2], colors[1], colors[0], r, b, ne);
					}
				} else {
					// The other turns are zero here. The first pair of neighbouring corners with
					// the same turn gives triangles i-n-o and i-n-p. With no such pair, or with
					// fewer than two positive turns, pe is returned unchanged.
					for (int i = 0; i < 4; i++) {
						int n = (i + 1) & 0x3;
						if (dir[i] == dir[n]) {
							int p = (i - 1) & 0x3;
							int o = (i + 2) & 0x3;
							ShadeEdge ne = new ShadeEdge(corners[i], corners[n], corners[o], colors[i], colors[n], colors[o], r, b, pe);
							return new ShadeEdge(corners[i], corners[n], corners[p], colors[i], colors[n], colors[p], r, b, ne);
						}
					}
				}
			}
		}
		
		return pe;
	}
	
	// Bilinear interpolation of the corner colors at parametric (x, y)
	private float[] colorAt(float x, float y) {
		// At the exact corners of the unit square the stored array itself is returned, not a copy.
		// Any other point, including an edge middle such as (0.5, 0), is interpolated.
		if (y == 0) {
			if (x == 0) return colors[0];
			else if (x == 1) return colors[3];
		} else if (y == 1) {
			if (x == 1) return colors[2];
			else if (x == 0) return colors[1];
		}
			
		int n = colors[0].length;
		float a = 1 - x, b = 1 - y;
		float[] c = new float[n];
		// For x = 0.5 and y = 0 the weights are 0.5 on colors[0] and colors[3] and zero on the
		// other two.
		for (int i = 0; i < n; i++) c[i] = b * (a * colors[0][i] + x * colors[3][i]) + y * (a * colors[1][i] + x * colors[2][i]);
		
		return c;
	}
	
	@Override
	public String toString() {
		String s = "TPatch: ";
		s += "\n\tbbox[" + bounds.getMinX() + "," + bounds.getMinY() + "," + bounds.getMaxX() + "," + bounds.getMaxY() + "]";
		
		s += "\n\tcontrols [";
		for (int i = 0; i < controls.length; i++) {
			// Listing stops at the first null entry.
			if (controls[i] == null) break;
			s += "[" + controls[i].x + "," + controls[i].y + "]";
			if (i < controls.length - 1) s += ",";
		}
		s += "]";
		
		s += "\n\tcolors [";
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == null) break;
			s += "[";
			for (int j = 0; j < colors[i].length; j++) {
				s += colors[i][j] + " ";
			}
			s += "]";
			if (i < colors.length - 1) s += ",";
		}
		s += "]";
		return s;
	}

	/**
	 * Prints this patch and each later one in the chain to standard output.
	 */
	public void printChain() {
		CoonsPatch pch = this;
		while (pch != null) {
			System.out.println(pch);
			pch = pch.next;
		}
	}
}
