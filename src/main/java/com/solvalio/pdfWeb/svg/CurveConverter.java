/*
 * Turns one cubic Bézier segment into the quadratic form used for font contours, as a list of
 * off-curve control points and on-curve end points. toQuadPoints takes the previous on-curve point
 * and a six-value coords array ordered like PathIterator output (control 1, control 2, end). If
 * the cubic is exactly a raised-degree quadratic, it emits a single quadratic. Otherwise it hands
 * the cubic to toQuadCurves, which halves it recursively until each half is within
 * FLATNESS_TOLERANCE and replaces each half with one quadratic. All output coordinates are
 * truncated to int.
 */
package com.solvalio.pdfWeb.svg;

import com.solvalio.pdfWeb.svg.SvgFontWriter.ContourPoint;

import java.awt.geom.CubicCurve2D;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;
import java.util.List;

public class CurveConverter {
	
	// Maximum flatness for which a half of a cubic curve is approximated by a single quadratic curve.
	public static double FLATNESS_TOLERANCE = 50f;
	
	public static List<ContourPoint> toQuadPoints(ContourPoint prevPoint, double [] coords) {
		List<ContourPoint> points = new ArrayList<ContourPoint>();
		int px = prevPoint.x;
		int py = prevPoint.y;
		
		int x = (int)coords[4];
		int y = (int)coords[5];
		
		int xDiff = (int)coords[0];
		int yDiff = (int)coords[1];
		
		int midx = (int)coords[2];
		int midy = (int)coords[3];
		
		// Third difference p3 - 3*c2 + 3*c1 - p0, computed on truncated ints. It is zero exactly
		// when the cubic is a quadratic raised to degree three. For example, p0=0, q=30, p3=0
		// gives c1=c2=20, and 0 - 60 + 60 - 0 = 0.
		x = x - 3*midx + 3*xDiff - px;
		y = y - 3*midy + 3*yDiff - py;		
		
		// Both axes must vanish. Rounding can let a near-quadratic pass or an exact one fail, and
		// the latter then just takes the subdivision path.
		if (x == 0 && y == 0) {
			ContourPoint c = new ContourPoint();
			c.onCurve = false;
			// Recovers the quadratic control as q = p0 + 1.5*(c1 - p0), the inverse of c1 = p0 +
			// 2/3*(q - p0). With p0=0 and c1=20 this gives 30.
			c.x = (int)((double)px + (coords[0] - px)*1.5);
			c.y = (int)((double)py + (coords[1] - py)*1.5);
			points.add(c);
			
			c = new ContourPoint();
			c.onCurve = true;
			c.x = (int)coords[4];
			c.y = (int)coords[5];;
			points.add(c);
		} else {
			CubicCurve2D.Double cubic = new CubicCurve2D.Double();
			cubic.x1 = prevPoint.x;
			cubic.y1 = prevPoint.y;
			cubic.ctrlx1 = coords[0];
			cubic.ctrly1 = coords[1];
			cubic.ctrlx2 = coords[2];
			cubic.ctrly2 = coords[3];
			cubic.x2 = coords[4];
			cubic.y2 = coords[5];
					
			List<QuadCurve2D> quadCurves = toQuadCurves(cubic);
			// Each quad starts where the previous one ended, and the first starts at prevPoint. So
			// only its control and end point are emitted, keeping the contour in on/off point
			// order.
			for (QuadCurve2D quad : quadCurves) {
				ContourPoint ctrl = new ContourPoint();
				ctrl.onCurve = false;
				ctrl.x = (int)quad.getCtrlX();
				ctrl.y = (int)quad.getCtrlY();
				points.add(ctrl);
				
				ContourPoint c = new ContourPoint();
				c.onCurve = true;
				c.x = (int)quad.getX2();
				c.y = (int)quad.getY2();
				points.add(c);
			}
		}

		return points;
	}
	
	/**
	 * Splits the cubic curve in halves, recursively, until each half is flat enough
	 * to be approximated by a single quadratic curve.
	 */
	public static List<QuadCurve2D> toQuadCurves (CubicCurve2D cubicCurve) {		
		List<QuadCurve2D> quads = new ArrayList<QuadCurve2D>();
		CubicCurve2D.Double left = new CubicCurve2D.Double();
		CubicCurve2D.Double right = new CubicCurve2D.Double();
		// Splitting at t=0.5 lowers each half's flatness. Repeated halving therefore eventually
		// brings every piece under the tolerance.
		cubicCurve.subdivide(left, right);
		
		if (left.getFlatness() <= FLATNESS_TOLERANCE) {
			QuadCurve2D.Double curve = new QuadCurve2D.Double();
			curve.x1 = left.x1;
			curve.y1 = left.y1;
			
			//Quadratic control point approximating the cubic's two control points
			curve.ctrlx = -0.25f*left.x1 + 0.75f*left.ctrlx1 + 0.75f*left.ctrlx2 - 0.25f*left.x2;
			curve.ctrly = -0.25f*left.y1 + 0.75f*left.ctrly1 + 0.75f*left.ctrly2 - 0.25f*left.y2;
			
			curve.x2 = left.x2;
			curve.y2 = left.y2;
			quads.add(curve);
		} else {
			// The left half is handled before the right half, so the returned list stays in path
			// order from x1 to x2.
			quads.addAll(toQuadCurves(left));
		}

		if (right.getFlatness() <= FLATNESS_TOLERANCE) {
			QuadCurve2D.Double curve = new QuadCurve2D.Double();
			curve.x1 = right.x1;
			curve.y1 = right.y1;
			
			//Quadratic control point approximating the cubic's two control points
			curve.ctrlx = -0.25*right.x1 + 0.75*right.ctrlx1 + 0.75*right.ctrlx2 - 0.25*right.x2;
			curve.ctrly = -0.25*right.y1 + 0.75*right.ctrly1 + 0.75*right.ctrly2 - 0.25*right.y2;
			
			curve.x2 = right.x2;
			curve.y2 = right.y2;
			quads.add(curve);
		} else {
			quads.addAll(toQuadCurves(right));
		}
		
		return quads;
	}
}
