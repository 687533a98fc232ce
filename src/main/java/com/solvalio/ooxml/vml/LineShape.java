/*
 * Represents a straight stroked line normalised into a box whose top-left corner is at the origin.
 * The constructor sorts each coordinate pair so the box size is the absolute span in x and y. It
 * records whether the line runs against that sorted order so the drawn line keeps its direction.
 * The figure is always stroked, never filled, and has no text, flips or rotation.
 */
package com.solvalio.ooxml.vml;

import com.solvalio.ib.layout2.TextLayout2;
import com.solvalio.ooxml.drawing.Drawable;
import com.solvalio.shapes.AbstractFigure;
import com.solvalio.shapes.ShapeContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Straight line whose endpoints are normalised into a box anchored at the origin, keeping the
 * line's direction.
 */
public class LineShape extends AbstractFigure {
	private float lineWidth, lineHeight;
	private Color strokeColor = Color.black;
	private Shape line;
	private float strokeWeight;
	
	/**
	 * The parameters come in the order x1, x2, y1, y2, not as two points.
	 */
	public LineShape(float x1, float x2, float y1, float y2, Color strokeColor, float strokeWeight) {
		
		// Computed before the swaps and true when exactly one pair is reversed. For example,
		// (x1=0, y1=10) to (x2=20, y2=0) gives false != true, so the line is rising.
		boolean rising = (x1 > x2) != (y1 > y2);
		if (x1 > x2) {
			float t = x1;
			x1 = x2;
			x2 = t;
		}
		
		if (y1 > y2) {
			float t = y1;
			y1 = y2;
			y2 = t;
		}
		
		float sizeY = y2 - y1;
		float sizeX = x2 - x1;
		
		this.strokeColor = strokeColor;
		this.lineWidth = sizeX;
		this.lineHeight = sizeY;
		// In that example the box is 20 by 10 and the line runs from (0,10) to (20,0).
		line = rising ? new Line2D.Float(0, sizeY, sizeX, 0) : new Line2D.Float(0, 0, sizeX, sizeY);
		
		this.strokeWeight = strokeWeight;
	}

	@Override
	public boolean hasStroke() {
		return true;
	}

	@Override
	public boolean hasFill() {
		return false;
	}

	@Override
	public Color getStrokeColor() {
		return strokeColor;
	}

	@Override
	public Color getFillColor() {
		return null;
	}

	@Override
	public Rectangle2D getFigureBounds() {
		return new Rectangle2D.Double(0, 0, lineWidth, lineHeight);
	}

	public Drawable getOutline() {
		return null;
	}

	@Override
	public Shape createShape(Rectangle2D frame) {
		// The frame is ignored; the line is always returned in its own box coordinates.
		return line;
	}

	@Override
	public TextLayout2 layout(ShapeContext srcBounds, Rectangle2D logicalBounds, Rectangle2D actualBounds, float x, float y,
			float renderFactor) {
		return null;
	}

	@Override
	public float getStrokeWidth() {
		return strokeWeight;
	}

	@Override
	protected boolean hasHorizontalFlip() {
		return false;
	}

	@Override
	protected boolean hasVerticalFlip() {
		return false;
	}

	@Override
	public float getRotation() {
		return 0;
	}
}
