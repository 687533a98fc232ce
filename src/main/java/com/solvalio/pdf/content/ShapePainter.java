package com.solvalio.pdf.content;

import java.awt.Color;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

/**
 * Interface for paint operations
 *
 */
public interface ShapePainter {

	/**
	 * Called to fill the specified shape with the given paint
	 */
	void fillShape(ContentProcessor stmPdf, Shape shape, AffineTransform applytransform);

	/**
	 * Called to stroke the specified shape with the given paint
	 */
	void strokeShape(ContentProcessor stmPdf, Shape shape, AffineTransform applytransform);
	
	/**
	 * Used to paint the given glyphs with the paint
	 */
	void paintGlyphs(ContentProcessor stmPdf, GlyphVector glyphVector, float glyphsWidth, float glyphsHeight);
	
	/**
	 * The color this painter stands for; the shown code does not say what a pattern painter
	 * returns here.
	 */
	Color getColor();
}
