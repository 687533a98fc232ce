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

	/*
	 * Each operation has two names (fillShape and fill, strokeShape and draw, paintGlyphs and
	 * fillGlyphs); a painter implements one name of each pair and the other calls it.
	 */

	/**
	 * Called to fill the specified shape with the given paint
	 */
	default void fillShape(ContentProcessor stmPdf, Shape shape, AffineTransform applytransform) {
		fill(stmPdf, shape, applytransform);
	}

	default void fill(ContentProcessor stmPdf, Shape shape, AffineTransform applytransform) {
		fillShape(stmPdf, shape, applytransform);
	}

	/**
	 * Called to stroke the specified shape with the given paint
	 */
	default void strokeShape(ContentProcessor stmPdf, Shape shape, AffineTransform applytransform) {
		draw(stmPdf, shape, applytransform);
	}

	default void draw(ContentProcessor stmPdf, Shape shape, AffineTransform applytransform) {
		strokeShape(stmPdf, shape, applytransform);
	}
	
	/**
	 * Used to paint the given glyphs with the paint
	 */
	default void paintGlyphs(ContentProcessor stmPdf, GlyphVector glyphVector, float glyphsWidth, float glyphsHeight) {
		fillGlyphs(stmPdf, glyphVector, glyphsWidth, glyphsHeight);
	}

	default void fillGlyphs(ContentProcessor stmPdf, GlyphVector glyphVector, float glyphsWidth, float glyphsHeight) {
		paintGlyphs(stmPdf, glyphVector, glyphsWidth, glyphsHeight);
	}
	
	/**
	 * The color this painter stands for; the shown code does not say what a pattern painter
	 * returns here.
	 */
	Color getColor();

	/** The color this painter stands for, with its color space. */
	default Color getPaint() {
		return getColor();
	}
}
