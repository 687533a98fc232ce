/*
 * Holds a Type 3 glyph's width and optional bounding box, written as d0 without bounds and d1 with
 * them. Applying it to the processor does nothing.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

import java.awt.geom.Rectangle2D;

public class Type3GlyphOperator implements GraphicsStateOperator {
	protected double width;
	protected Rectangle2D bounds;
	
	public Type3GlyphOperator(double width) {
		this.width = width;
	}
	
	public Type3GlyphOperator(double width, Rectangle2D bounds) {
		this.width = width;
		this.bounds = bounds;
	}

	@Override
	public void applyTo(GraphicsState graphicsState) {
		graphicsState.lineCapScale = width;
		graphicsState.bounds = bounds;
	}

	@Override
	public void apply(ContentProcessor processor) {
	}
	
	public double getWidth() {
		return width;
	}
	
	public Rectangle2D getBounds() {
		return bounds;
	}
	
	@Override
	public void writeTo(ContentStreamWriter writer) {
		if (bounds == null) {
			writer.writeNumbersOperator("d0", new double[] {width, 0}); //$NON-NLS-1$
		} else {
			// d1 takes the width, a zero vertical width and the box corners: bounds at x 1, y 2,
			// width 10, height 20 give w 0 1 2 11 22.
			double[] v = new double[6];
			v[0] = width;
			v[1] = 0;
			v[2] = bounds.getX();
			v[3] = bounds.getY();
			v[4] = bounds.getX() + bounds.getWidth();
			v[5] = bounds.getY() + bounds.getHeight();
			
			writer.writeNumbersOperator("d1", v); //$NON-NLS-1$
		}
	}

	@Override
	public ContentOperator copy() {
		return new Type3GlyphOperator(width, bounds);
	}

	@Override
	public String getName() {
		// Keyed on bounds as writeTo is, so the name always matches what is written.
		if (bounds == null) {
			return "d0"; //$NON-NLS-1$
		} else {
			return "d1"; //$NON-NLS-1$
		}
	}
}
