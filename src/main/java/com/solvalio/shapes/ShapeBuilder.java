/*
 * Turns the ShapeType given at construction into a java.awt Shape fitted to a rectangle. The types
 * handled are rectangles, round rectangles, ellipses, lines, connectors and braces. Subclasses
 * decide only whether lines get an arrowhead.
 */
package com.solvalio.shapes;

import com.solvalio.word.reader.shape.ShapeType;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public abstract class ShapeBuilder {

	private ShapeType shapeType;

	public Shape createShape(Rectangle2D rect) {
		// A null shapeType makes the switch throw NullPointerException. Types without a case fall
		// through to return null.
		switch (shapeType) {
		case Rectangle:
			return createRectangle(rect);
		case RoundRectangle:
			return createRoundRectangle(rect);
		case Ellipse:
			return createEllipse(rect);
		case Line:
			return createLine(rect);
		case StraightConnector1:
			return createStraightConnector(rect);
		case LeftBrace:
			return createLeftBraceShape(rect);
		case RightBrace:
			return createRightBraceShape(rect);
		}

		return null;
	}

	private Shape createLeftBraceShape(Rectangle2D rect) {
		Shape shape = createBraceOutline();
		Rectangle2D bounds = shape.getBounds2D();

		// Steps apply in reverse order: move the outline's corner to the origin, scale it to the
		// rect, then move it to the rect's corner. The outline spans 204×780, so in the rect
		// (0,0,20,100) its point at (0,0) lands at (0,50), the middle of the left edge.
		AffineTransform transform = AffineTransform.getTranslateInstance(rect.getX(), rect.getY());
		transform.scale(rect.getWidth() / bounds.getWidth(), rect.getHeight() / bounds.getHeight());
		transform.translate(-bounds.getX(), -bounds.getY());

		return transform.createTransformedShape(shape);

	}

	private Shape createRightBraceShape(Rectangle2D rect) {
		Shape shape = createBraceOutline();
		Rectangle2D bounds = shape.getBounds2D();

		// The negative x scale mirrors the outline, and anchoring at the rect's right edge puts
		// the point at maxX and the open ends at x.
		AffineTransform transform = AffineTransform.getTranslateInstance(rect.getX() + rect.getWidth(), rect.getY());
		transform.scale(-rect.getWidth() / bounds.getWidth(), rect.getHeight() / bounds.getHeight());
		transform.translate(-bounds.getX(), -bounds.getY());
		
		return transform.createTransformedShape(shape);
	}

	/**
	 * The outline is drawn in its own units: x runs from 0 to 204 and y from -390 to 390, with the
	 * point at (0,0) at mid-height. Callers rescale it to the rect.
	 */
	private Shape createBraceOutline() {
		GeneralPath p = new GeneralPath();
		
		p.moveTo((float) 204, (float) -390);
		p.lineTo((float) 188, (float) -390);
		p.quadTo((float) 141, (float) -390, (float) 125, (float) -367);
		p.quadTo((float) 110, (float) -343, (float) 110, (float) -281);
		p.quadTo((float) 110, (float) -156, (float) 110, (float) -125);
		p.quadTo((float) 110, (float) -78, (float) 79, (float) -47);
		p.quadTo((float) 47, (float) -15, (float) 0, (float) 0);
		p.quadTo((float) 47, (float) 15, (float) 79, (float) 47);
		p.quadTo((float) 110, (float) 78, (float) 110, (float) 125);
		p.quadTo((float) 110, (float) 156, (float) 110, (float) 281);
		p.quadTo((float) 110, (float) 343, (float) 125, (float) 367);
		p.quadTo((float) 141, (float) 390, (float) 188, (float) 390);
		p.lineTo((float) 204, (float) 390);

		return p;
	}

	protected ShapeBuilder(ShapeType shapeType) {
		this.shapeType = shapeType;
	}

	/**
	 * A straight connector is drawn exactly like a line, including the arrowhead choice.
	 */
	private Shape createStraightConnector(Rectangle2D rect) {
		return createLine(rect);
	}

	private Shape createLine(Rectangle2D rect) {
		GeneralPath p = new GeneralPath();

		// getBounds rounds outward to an integer Rectangle, so fractional rects grow to whole
		// units.
		Rectangle2D r = rect.getBounds();
		double x = r.getX();
		double maxX = r.getMaxX();
		double y = r.getY();
		double maxY = r.getMaxY();

		// The head is a chevron with its tip at the origin pointing along +x; it goes at the
		// (maxX,maxY) end of the line.
		if (hasArrowHead()) {
			// Arrow head shape
			p.moveTo(-6, 3);
			p.lineTo(0, 0);
			p.lineTo(-6, -3);

			// Rotate the head along the line and move it to the line's end
			double angle = Math.atan2(maxY - y, maxX - x);
			// For a rect of (0,0,100,0) the angle is 0, so the tip sits at (100,0) with its wings
			// at (94,±3).
			AffineTransform transform = AffineTransform.getTranslateInstance(maxX, maxY);
			transform.rotate(angle);

			// This transforms only the head, because the line segment is appended afterwards in
			// rect coordinates.
			p.transform(transform);
		}

		p.moveTo(Math.round(x), Math.round(y));
		p.lineTo(Math.round(maxX), Math.round(maxY));

		return p;
	}

	protected abstract boolean hasArrowHead();

	private Shape createEllipse(Rectangle2D rect) {
		Rectangle2D r = rect.getBounds();
		return new Ellipse2D.Double(r.getX(), r.getY(), r.getWidth(),
				r.getHeight());
	}

	private Shape createRoundRectangle(Rectangle2D rect) {
		Rectangle2D r = rect.getBounds();
		// The corner arcs are a fixed 10×10 whatever the rectangle's size.
		return new RoundRectangle2D.Double(r.getX(), r.getY(), r.getWidth(),
				r.getHeight(), 10, 10);
	}

	private Shape createRectangle(Rectangle2D rect) {
		return rect.getBounds();
	}

}
