/*
 * Draws one DrawingML path command, held as a docx4j object, onto a Java2D GeneralPath. draw picks
 * a helper by the object's runtime class. Each helper turns the command's coordinate strings into
 * numbers through parseFormula and the shape variables, then appends to the path. Quadratic,
 * cubic, line and arc commands continue from the path's current point, so a move or an earlier
 * segment must already have set one.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.geometry.PresetShapeGeometry.ShapeVariables;
import org.docx4j.dml.CTAdjPoint2D;
import org.docx4j.dml.CTPath2DArcTo;
import org.docx4j.dml.CTPath2DClose;
import org.docx4j.dml.CTPath2DCubicBezierTo;
import org.docx4j.dml.CTPath2DLineTo;
import org.docx4j.dml.CTPath2DMoveTo;
import org.docx4j.dml.CTPath2DQuadBezierTo;
import com.solvalio.pdf.PDFException;

import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

public class JaxbPathSegment implements PathSegment {

	/**
	 * The raw docx4j command. Its class chooses the helper in draw, and any other class makes draw
	 * throw.
	 */
	private Object segment;

	public JaxbPathSegment(Object segment) {
		this.segment = segment;
	}

	@Override
	public void draw(GeneralPath path, ShapeVariables variables) throws PDFException {
		if (segment instanceof CTPath2DArcTo) {
			addArcTo(path, variables);
		} else if (segment instanceof CTPath2DClose) {
			addClose(path, variables);
		} else if (segment instanceof CTPath2DCubicBezierTo) {
			addCubicTo(path, variables);
		} else if (segment instanceof CTPath2DLineTo) {
			addLineTo(path, variables);
		} else if (segment instanceof CTPath2DMoveTo) {
			addMoveTo(path, variables);
		} else if (segment instanceof CTPath2DQuadBezierTo) {
			addQuadTo(path, variables);
		} else {
			throw new PDFException("Unrecognized path segment type: " + segment);
		}
	}

	private void addQuadTo(GeneralPath path, ShapeVariables variables) throws PDFException {
		List<CTAdjPoint2D> pt = ((CTPath2DQuadBezierTo) segment).getPt();

		// A quadratic curve takes a control point and an end point; the path's current point is
		// its implicit start.
		if (pt.size() != 2) {
			throw new PDFException("Invalid path segment. QuadBezTo does not have exactly 2 points");
		}

		Point2D ctrl = resolvePoint(pt.get(0), variables);
		Point2D end = resolvePoint(pt.get(1), variables);
		path.quadTo(ctrl.getX(), ctrl.getY(), end.getX(), end.getY());
	}

	private void addMoveTo(GeneralPath path, ShapeVariables variables) throws PDFException {
		CTAdjPoint2D pt = ((CTPath2DMoveTo) segment).getPt();
		Point2D pp = resolvePoint(pt, variables);
		path.moveTo(pp.getX(), pp.getY());
	}

	private void addLineTo(GeneralPath path, ShapeVariables variables) throws PDFException {
		CTAdjPoint2D pt = ((CTPath2DLineTo) segment).getPt();
		Point2D pp = resolvePoint(pt, variables);
		path.lineTo(pp.getX(), pp.getY());
	}

	private void addCubicTo(GeneralPath path, ShapeVariables variables) throws PDFException {
		List<CTAdjPoint2D> pt = ((CTPath2DCubicBezierTo) segment).getPt();

		// A cubic curve takes two control points and then the end point, in that order.
		if (pt.size() != 3) {
			throw new PDFException("Invalid path segment. CubiBezTo does not have exactly 3 points");
		}

		Point2D pt1 = resolvePoint(pt.get(0), variables);
		Point2D pt2 = resolvePoint(pt.get(1), variables);
		Point2D pt3 = resolvePoint(pt.get(2), variables);
		path.curveTo(pt1.getX(), pt1.getY(), pt2.getX(), pt2.getY(), pt3.getX(), pt3.getY());
	}

	private void addClose(GeneralPath path, ShapeVariables variables) {
		path.closePath();
	}

	/**
	 * Each coordinate is a single formula string. An absent x or y gives an empty list, and get(0)
	 * then throws IndexOutOfBoundsException.
	 */
	private Point2D resolvePoint(CTAdjPoint2D ptSpec, ShapeVariables guides) throws PDFException {
		List<String> x = asList(ptSpec.getX());
		List<String> y = asList(ptSpec.getY());

		float xx = evaluateFormula(x.get(0), guides);
		float yy = evaluateFormula(y.get(0), guides);

		return new Point2D.Float(xx,yy);
	}

	/**
	 * The integer test runs first, so "-5400000" is a constant while "hc" or "12ab" is a reference
	 * resolved later against the variables.
	 */
	private static FormulaValue parseFormula(String fmla) throws PDFException {
		if (fmla.matches("-?[0-9]+")) {
			return new ConstantFormula(Integer.parseInt(fmla));
		} else if (fmla.matches("\\w+")) {
			return new FormulaReference(fmla);
		}

		throw new PDFException("Can not parse formula parameter: " + fmla);
	}

	private static float evaluateFormula(String fmla, ShapeVariables variables) throws PDFException {
		return parseFormula(fmla).evaluate(variables);
	}

	/**
	 * Maps an angle on a circle to the parametric angle of an ellipse whose height-to-width ratio
	 * is aspect, by scaling the cosine before atan2. With aspect 0.5 and 45 degrees, atan2(0.707,
	 * 0.354) gives about 63.4 degrees. At 0, 90 and 180 degrees the input comes back unchanged.
	 * The result lies in (-180, 180].
	 */
	private static double computeAngle(double aspect, double degrees) {

		double rads = Math.toRadians(degrees % 360);
		double sin = Math.sin(rads);
		double cos = aspect * Math.cos(rads);

		return Math.toDegrees(Math.atan2(sin, cos));
	}

	private void addArcTo(GeneralPath path, ShapeVariables variables) throws PDFException {
		// These defaults apply when the arc omits an attribute, and they are then resolved as
		// variable names.
		String hrFormula = "hR";
		String wrFormula = "wR";
		String stAngFormula = "stAng";
		String swAngFormula = "swAng";

		List<String> list = asList(((CTPath2DArcTo) segment).getHR());
		if (list.size() > 0) {
			hrFormula = list.get(0);
		}
		list = asList(((CTPath2DArcTo) segment).getWR());
		if (list.size() > 0) {
			wrFormula = list.get(0);
		}

		String value = ((CTPath2DArcTo) segment).getStAng();
		if (value != null) {
			stAngFormula = value;
		}
		value = ((CTPath2DArcTo) segment).getSwAng();
		if (value != null) {
			swAngFormula = value;
		}

		float wR = evaluateFormula(wrFormula, variables);
		float hR = evaluateFormula(hrFormula, variables);
		// DrawingML angles count 60000ths of a degree, clockwise with y pointing down, so negating
		// and dividing gives Java2D degrees; stAng 5400000 becomes -90.
		float angle1 = -evaluateFormula(stAngFormula, variables) / 60000f;
		float angle2 = -evaluateFormula(swAngFormula, variables) / 60000f;

		Point2D currentPos = path.getCurrentPoint();
		// wR and hR are radii, so the arc's bounding box is twice each.
		float w = 2 * wR;
		float h = 2 * hR;

		// With zero width, h / w below would be infinite or NaN, so the arc is skipped and the
		// path is left as it is.
		if (w == 0) {
			return;
		}

		// Due to DrawingML coordinates, the elipse definitions are inverse of
		// the java
		// ellipse so its easier to just adjust the angles accordingly. Note that
		// the angles are also different because the sign of the ellipse vertical
		// direction is different.
		float sAngle = (float) computeAngle(h / w, angle1) % 360;
		// Java's % keeps the sign of the dividend, so a negative result is moved into [0, 360).
		if (sAngle < 0) {
			sAngle += 360;
		}
		float eAngle = (float) computeAngle(h / w, angle1 + angle2) % 360;
		if (eAngle < 0) {
			eAngle += 360;
		}
		// The sweep is the difference of the mapped angles, forced to take the sign of the
		// original sweep. For sAngle 350, eAngle 10 and angle2 20, -340 becomes 20. A full-circle
		// sweep gives 0, which becomes 360.
		float fangle2 = eAngle - sAngle;
		if (fangle2 <= 0 && angle2 > 0) {
			fangle2 += 360;
		} else if (fangle2 >= 0 && angle2 < 0) {
			fangle2 -= 360;
		}

		// This arc is built at the origin only to find where its start point falls on the ellipse.
		Arc2D ae = new Arc2D.Float(0, 0, w, h, sAngle, fangle2, Arc2D.OPEN);
		Point2D start = ae.getStartPoint();
		// Shift the arc so that it starts at the current point
		float dx = (float) (currentPos.getX() - start.getX());
		float dy = (float) (currentPos.getY() - start.getY());

		// Shifting the bounding box by that offset puts the arc's start on the current point.
		// Appending with connect true joins it to the open subpath instead of starting a new one.
		Arc2D.Float arc = new Arc2D.Float(dx, dy, w, h, sAngle, fangle2, Arc2D.OPEN);
		path.append(arc, true);
	}


	/**
	 * A single-valued coordinate or formula as a list: empty when the value is absent.
	 */
	private static List<String> asList(String value) {
		return value == null ? java.util.Collections.<String>emptyList() : java.util.Collections.singletonList(value);
	}
}
