/*
 * Draws a stroke-only rectangle from a VML rect element. Stroke colour and weight are parsed once
 * from the element's attributes. The drawn shape is exactly the frame handed to createShape, and
 * the figure reports no bounds, text, fill, flips or rotation of its own.
 */
package com.solvalio.ooxml.vml;

import com.solvalio.font2.Alignment;
import com.solvalio.ib.layout2.TextLayout2;
import com.solvalio.ooxml.drawing.Drawable;
import com.microsoft.schemas.vml.CTRect;
import com.solvalio.shapes.AbstractFigure;
import com.solvalio.shapes.ShapeContext;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class RectShape extends AbstractFigure{
	private Color strokeColor = Color.black;
	private float strokeWeight;
	
	public RectShape(CTRect rect) {
		Color strokeColor = Alignment.parseColorName(rect.getStrokecolor());
		// An unparseable or absent colour leaves the black default in place.
		if (strokeColor != null) {
			this.strokeColor = strokeColor;
		}
		
		// Stroke weight is converted through Alignment.parseTwips and stored in points.
		this.strokeWeight = Alignment.parseTwips(rect.getStrokeweight()).getPointsFloat();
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
		// Null is returned, so the placement of this figure is not taken from here.
		return null;
	}

	public Drawable getOutline() {
		return null;
	}

	@Override
	public Shape createShape(Rectangle2D frame) {
		// The frame object passed in is returned as the shape itself.
		return frame;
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
