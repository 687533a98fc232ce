package com.solvalio.core.text;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * The AWT face standing for Helvetica, used to measure text that is drawn with the standard
 * Helvetica font. Fonts derived from it measure strings without a device: a null render context
 * means an unscaled, antialiased context with fractional metrics.
 */
public class FontHolder extends Font {

	private static final long serialVersionUID = 1L;

	/**
	 * A null transform means identity; the two flags turn on antialiasing and fractional metrics.
	 */
	private static final FontRenderContext DEFAULT_CONTEXT = new FontRenderContext(null, true, true);

	/**
	 * Starts at 1 point; callers derive the size they measure at.
	 */
	public static final FontHolder instance = new FontHolder(new Font(Font.SANS_SERIF, Font.PLAIN, 1));

	private FontHolder(Font font) {
		super(font);
	}

	@Override
	public Font deriveFont(float size) {
		// Wrapping keeps derived fonts as FontHolder, so the null-context fallback holds at every
		// size. Only this deriveFont overload does that.
		return new FontHolder(super.deriveFont(size));
	}

	@Override
	public Rectangle2D getStringBounds(String str, FontRenderContext frc) {
		return super.getStringBounds(str, frc != null ? frc : DEFAULT_CONTEXT);
	}
}
