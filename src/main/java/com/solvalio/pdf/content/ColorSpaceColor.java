package com.solvalio.pdf.content;

import java.awt.Color;
import java.awt.Shape;
import java.awt.color.ColorSpace;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

/**
 * A color in a given color space (such as a CMYK or gray output space) that paints
 * itself. Fill, draw and glyph calls set it as the graphics color; the matrix argument
 * is not used.
 */
public class ColorSpaceColor extends Color implements ShapePainter {

	/** components are the color space's components, each from 0 to 1. */
	public ColorSpaceColor(float[] components, ColorSpace colorSpace) {
		// Alpha is always 1, so the color is opaque.
		super(colorSpace, clamp(components, colorSpace.getNumComponents()), 1f);
	}

	private static float[] clamp(float[] c, int n) {
		float[] r = new float[n];
		for (int i = 0; i < n; i++)
			r[i] = i < c.length ? Math.max(0f, Math.min(1f, c[i])) : 0f;
		return r;
	}

	@Override
	public void fill(ContentProcessor contentProcessor, Shape s, AffineTransform matrix) {
		contentProcessor.graphics.setColor(this);
		contentProcessor.graphics.fill(s);
	}

	@Override
	public void draw(ContentProcessor contentProcessor, Shape s, AffineTransform matrix) {
		contentProcessor.graphics.setColor(this);
		contentProcessor.graphics.draw(s);
	}

	@Override
	public void fillGlyphs(ContentProcessor contentProcessor, GlyphVector glyphVector, float x, float y) {
		contentProcessor.graphics.setColor(this);
		contentProcessor.graphics.fill(glyphVector.getOutline(x, y));
	}

	@Override
	public Color getColor() {
		return this;
	}
}
