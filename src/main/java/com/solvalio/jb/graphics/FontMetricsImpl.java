/*
 * Answers AWT font metrics from the font and a stored FontRenderContext rather than a screen
 * toolkit. Ascent, descent and leading come from line metrics taken once at construction and are
 * rounded to whole units, while every width is measured per call through stringWidth with
 * Font.getStringBounds. The Graphics arguments are ignored, so results always follow the stored
 * context.
 */
package com.solvalio.jb.graphics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * Font metrics measured with a given font render context (the transform and hints of the graphics
 * that draws the text), without a screen toolkit.
 */
public class FontMetricsImpl extends FontMetrics {
	private static final long serialVersionUID = 1L;

	private final FontRenderContext frc;
	private final LineMetrics lineMetrics;

	public FontMetricsImpl(Font font, FontRenderContext frc) {
		super(font);
		this.frc = frc;
		// Taken once with a sample string, so the ascent, descent and leading returned later never
		// depend on the text being measured.
		this.lineMetrics = font.getLineMetrics("Xg", frc);
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		return frc;
	}

	@Override
	public int getAscent() {
		return Math.round(lineMetrics.getAscent());
	}

	@Override
	public int getDescent() {
		return Math.round(lineMetrics.getDescent());
	}

	@Override
	public int getLeading() {
		return Math.round(lineMetrics.getLeading());
	}

	@Override
	public int getMaxAdvance() {
		return (int) Math.ceil(font.getMaxCharBounds(frc).getWidth());
	}

	@Override
	public int charWidth(char ch) {
		return stringWidth(String.valueOf(ch));
	}

	@Override
	public int charWidth(int codePoint) {
		return stringWidth(new String(Character.toChars(codePoint)));
	}

	@Override
	public int charsWidth(char[] data, int off, int len) {
		return stringWidth(new String(data, off, len));
	}

	@Override
	public int stringWidth(String str) {
		return (int) Math.round(font.getStringBounds(str, frc).getWidth());
	}

	@Override
	public Rectangle2D getStringBounds(String str, java.awt.Graphics context) {
		return font.getStringBounds(str, frc);
	}

	@Override
	public LineMetrics getLineMetrics(String str, java.awt.Graphics context) {
		return font.getLineMetrics(str, frc);
	}
}
