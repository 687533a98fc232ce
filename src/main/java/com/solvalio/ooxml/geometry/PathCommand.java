/*
 * Draws one DrawingML path segment element into a GeneralPath, choosing the operation by the
 * element's name. Point and arc parameters are attribute strings holding either integer literals
 * or variable names, resolved against the shared ShapeVariables, so guides must be computed before
 * drawing. Arcs are placed so they start at the path's current point, which an earlier segment
 * must have set.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.geometry.PresetShapeGeometry.ShapeVariables;
import com.solvalio.pdf.PDFException;
import com.solvalio.xml.Attributes2;

import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

public class PathCommand implements PathSegment {
	private Attributes2 segment;

	public PathCommand (Attributes2 segment) {
		this.segment = segment;
	}

	@Override
	public void draw(GeneralPath shape, ShapeVariables variables) throws PDFException {
		// Unknown segment names are only detected here, when the path is drawn, not when the
		// PathCommand is built.
		String name = segment.getName();

		if ("arcTo".equals(name)) {
			applyArcTo(shape, variables);
		} else if ("close".equals(name)) {
			applyClose(shape, variables);
		} else if ("cubicBezTo".equals(name)) {
			applyCubicTo(shape, variables);
		} else if ("lnTo".equals(name)) {
			applyLineTo(shape, variables);
		} else if ("moveTo".equals(name)) {
			applyMoveTo(shape, variables);
		} else if ("quadBezTo".equals(name)) {
			applyQuadTo(shape, variables);
		} else {
			throw new PDFException("Unrecognized path segment type name: " + name);
		}
	}

	private void applyQuadTo(GeneralPath shape, ShapeVariables variables) throws PDFException {
		List<Attributes2> points = segment.getChildrenNamed("pt");
		// Each segment kind checks its exact count of pt children; a wrong count throws instead of
		// drawing a partial curve.
		if (points.size() != 2) {
			throw new PDFException("Invalid path segment. QuadBezTo does not have exactly 2 points");
		}

		Point2D p1 = toPoint(points.get(0), variables);
		Point2D p2 = toPoint(points.get(1), variables);

		shape.quadTo(p1.getX(), p1.getY(), p2.getX(), p2.getY());
	}

	private void applyMoveTo(GeneralPath shape, ShapeVariables variables) throws PDFException {
		List<Attributes2> points = segment.getChildrenNamed("pt");
		if (points.size() != 1) {
			throw new PDFException("Invalid path segment. MoveTo does not have exactly 1 points");
		}

		Point2D p1 = toPoint(points.get(0), variables);

		shape.moveTo(p1.getX(), p1.getY());
	}

	private void applyLineTo(GeneralPath shape, ShapeVariables variables) throws PDFException {
		List<Attributes2> points = segment.getChildrenNamed("pt");
		if (points.size() != 1) {
			throw new PDFException("Invalid path segment. LineTo does not have exactly 1 points");
		}

		Point2D p1 = toPoint(points.get(0), variables);

		shape.lineTo(p1.getX(), p1.getY());
	}

	private void applyCubicTo(GeneralPath shape, ShapeVariables variables) throws PDFException {
		List<Attributes2> points = segment.getChildrenNamed("pt");
		if (points.size() != 3) {
			throw new PDFException("Invalid path segment. CubiBezTo does not have exactly 3 points");
		}

		Point2D p1 = toPoint(points.get(0), variables);
		Point2D p2 = toPoint(points.get(1), variables);
		Point2D p3 = toPoint(points.get(2), variables);

		shape.curveTo(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY());
	}

	private void applyClose(GeneralPath shape, ShapeVariables variables) {
		shape.closePath();
	}

	private Point2D toPoint(Attributes2 attributes, ShapeVariables variables) throws PDFException {
		float x = readValue(attributes, "x", variables);
		float y = readValue(attributes, "y", variables);
		return new Point2D.Float(x, y);
	}

	private static FormulaValue parseFormula(String text) throws PDFException {
		// Plain integers such as -5400000 become constants and word tokens such as wd2 become
		// variable references; anything else, such as an expression, throws. A digit string beyond
		// int range makes parseInt throw NumberFormatException instead.
		if (text.matches("-?[0-9]+")) {
			return new ConstantFormula(Integer.parseInt(text));
		} else if (text.matches("\\w+")) {
			return new FormulaReference(text);
		} else {
			throw new PDFException("Can not parse formula parameter: " + text);
		}
	}

	private static float readValue(Attributes2 attributes, String name, ShapeVariables variables) throws PDFException {
		// The attribute must exist, and its text is parsed again on every read, so nothing is
		// cached between draws.
		String txt = attributes.getAttribute(name).toString();
		FormulaValue value = parseFormula(txt);
		return value.evaluate(variables);
	}

	private float resolve(String key, ShapeVariables variables) throws PDFException {
		return readValue(segment, key, variables);
	}

	// Maps an ellipse angle to the parametric angle for the given height/width ratio
	private static double normalizeAngle(double ratio, double angle) {
		// With ratio h/w = 0.5, an angle of 45 gives atan2(0.707, 0.354) = 63.43 degrees; with
		// ratio 1 the angle is unchanged apart from wrapping into -180..180.
		angle = angle % 360;
		angle = Math.toRadians(angle);
		angle = Math.atan2(Math.sin(angle), ratio * Math.cos(angle));
		return Math.toDegrees(angle);
	}

	private void applyArcTo(GeneralPath shape, ShapeVariables variables) throws PDFException {
		float radiusX = resolve("wR", variables);
		float radiusy = resolve("hR", variables);
		// Angles arrive in 60000ths of a degree and are negated because Arc2D counts angles
		// counterclockwise on screen while these run the other way.
		float startAngle = -resolve("stAng", variables) / 60000f;
		float sweepAngle = -resolve("swAng", variables) / 60000f;
		Point2D p0 = shape.getCurrentPoint();

		float w = radiusX * 2, h = radiusy * 2;
		// A zero width arc draws nothing, and returning here also keeps ratio from dividing by
		// zero.
		if (w == 0) {
			return;
		}
		Arc2D.Float testArc = new Arc2D.Float(0, 0, w, h, 0, 0, Arc2D.OPEN);
		float ratio = h / w;

		float start = (float)normalizeAngle(ratio, startAngle) % 360;
		if (start < 0) {
			start += 360;
		}

		float end = (float)normalizeAngle(ratio, startAngle + sweepAngle) % 360;
		if (end < 0) {
			end += 360;
		}

		float swAng = end - start;
		// The difference must keep the sign of the requested sweep. With start 350, end 10 and a
		// positive sweep, -340 becomes 20; equal start and end with a nonzero sweep become a full
		// 360 degree turn.
		if (swAng <= 0 && sweepAngle > 0) {
			swAng += 360;
		} else if (swAng >= 0 && sweepAngle < 0) {
			swAng -= 360;
		}

		testArc.setAngleStart(start);
		testArc.setAngleExtent(swAng);
		Point2D p1 = testArc.getStartPoint();

		// The test arc sits at the origin, so shifting its box by the pen minus its start point
		// makes the arc begin at the pen. A 100 by 100 circle at 0 degrees starts at (100, 50), so
		// a pen at (200, 50) puts the box at (100, 0).
		float cx = (float)(p0.getX() - p1.getX());
		float cy = (float)(p0.getY() - p1.getY());

		// Appending with connect set to true joins the arc to the current subpath instead of
		// starting a new one.
		shape.append(new Arc2D.Float(cx, cy, w, h, start, swAng, Arc2D.OPEN), true);

	}

}
