/*
 * Paints a rectangular frame with a small square handle at each corner, and keeps its model bounds
 * in step with its on-screen bounds. When the parent is a ZoomableComponent with a non-identity
 * inverse transform, the screen rectangle is mapped back through that transform, so the model
 * bounds stay in unzoomed coordinates.
 */
package com.solvalio.pdf.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class CornerHandles extends ZoomableComponent {

	private final static Stroke plainStroke = new BasicStroke(1);
	private final static Stroke thickStroke = new BasicStroke(2);

	public CornerHandles() {
		setModelBounds(new Rectangle2D.Double());
	}
	
	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		
		g2.setColor(Color.blue);
		// XOR mode keeps the outline visible over any background colour.
		g2.setXORMode(Color.white);
		
		g2.setStroke(thickStroke);
		// Edges run 3 pixels in from each side and stop 7 pixels short of the corners, leaving
		// room for the 6-pixel handle squares.
		g2.drawLine(3, 7, 3, getHeight() - 7);
		g2.drawLine(7, 3, getWidth() - 7, 3);
		g2.drawLine(7, getHeight() - 3, getWidth() - 7, getHeight() - 3);
		g2.drawLine(getWidth() - 3, 7, getWidth() - 3, getHeight() - 7);
		
		g2.setStroke(plainStroke);
		g2.drawRect(0, 0, 5, 5);
		g2.drawRect(getWidth() - 6, 0, 5, 5);
		g2.drawRect(0, getHeight() - 6, 5, 5);
		g2.drawRect(getWidth() - 6, getHeight() - 6, 5, 5);
	}
	
	@Override
	public void setBoundsWithScale(int x, int y, int width, int height, double scale) {
		setBounds(x, y, width, height);
		
		Rectangle2D modelBounds = new Rectangle2D.Double(x, y, width, height);
		AffineTransform inverse = null;
		if ((getParent() != null) && (getParent() instanceof ZoomableComponent))
			inverse = ((ZoomableComponent)getParent()).getInverseTransform();
		if ((inverse != null) && !inverse.isIdentity())
			modelBounds = inverse.createTransformedShape(modelBounds).getBounds2D();
		setModelBounds(modelBounds);
	}

}
