/*
 * A java.awt.Color that is also a ShapePainter, filling shapes, stroking outlines and filling
 * glyphs in its own color through the processor's graphics. The matrix arguments are not read.
 */
package com.solvalio.pdf.content;

import java.awt.Color;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

public class RgbColor extends Color implements ShapePainter{

	public static RgbColor RED = new RgbColor(0xffff0000);
	public static RgbColor BLACK = new RgbColor(0xFF000000);
	/** Color of the messages painted on a page that failed to render. */
	public static RgbColor ERROR_COLOR = new RgbColor(0xffff0000);

	/**
	 * The int holds alpha in its top byte, so 0xFF000000 is opaque black.
	 */
	public RgbColor(int rgb){
		super(rgb, true);
	}

	/**
	 * Components run from 0 to 1 and are rounded: 0.5 gives (int)128.0, which is 128. The color is
	 * opaque.
	 */
	public RgbColor(float red, float green, float blue){
		super ((int)(red * 255 + .5), (int)(green * 255 + .5), (int)(blue * 255 + .5));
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
	public void fillGlyphs(ContentProcessor contentProcessor,
			GlyphVector glyphVector, float x, float y) {
		contentProcessor.graphics.setColor(this);
		contentProcessor.graphics.fill(glyphVector.getOutline(x, y));
	}

	@Override
	public Color getColor() {
		return this;
	}

}
