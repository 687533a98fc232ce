package com.solvalio.pdf.io;

import com.solvalio.pdf.PDFRenderHints;

import java.awt.RenderingHints;

/**
 * The display mode of the viewer: whether the page and text colors are replaced by
 * the display colors (see DisplayColors), whether they are inverted (dark mode), and
 * the rendering hints the page drawing honours.
 */
public class ColorMode {
	/**
	 * Volatile, so a value set on one thread is seen by page drawing on another.
	 */
	private static volatile boolean printMode;

	private ColorMode() {
	}

	/** True when pages are shown with the display colors instead of their own. */
	public static boolean isEnabled() {
		// Either forcing the display colors or inverting them replaces the page's own colors.
		return DisplayColors.isForceColors() || DisplayColors.isInvertColors();
	}

	public static boolean isActive() {
		return isEnabled();
	}

	/** True when colors are inverted for a dark display. */
	public static boolean isDarkMode() {
		return DisplayColors.isInvertColors();
	}

	/** True when strokes are normalized (the stroke control hint asks for it). */
	public static boolean isStrokeNormalized() {
		return RenderingHints.VALUE_STROKE_NORMALIZE.equals(PDFRenderHints.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL));
	}

	public static boolean useStrokeNormalization() {
		return isStrokeNormalized();
	}

	/** True when text is drawn with anti-aliasing hints. */
	public static boolean isHintEnabled() {
		Object v = PDFRenderHints.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		// An unset hint counts as off, as does the explicit off value; any other value counts as
		// on.
		return v != null && !RenderingHints.VALUE_TEXT_ANTIALIAS_OFF.equals(v);
	}

	public static boolean isHintingEnabled() {
		return isHintEnabled();
	}

	/** True when pages are drawn with quality rather than speed. */
	public static boolean useHighQuality() {
		// An unset rendering hint counts as high quality; only the explicit speed value turns it
		// off.
		return !RenderingHints.VALUE_RENDER_SPEED.equals(PDFRenderHints.getRenderingHint(RenderingHints.KEY_RENDERING));
	}

	/** True when comments are printed whatever the render setting for comments says. */
	public static boolean isPrintMode() {
		return printMode;
	}

	public static void setPrintMode(boolean value) {
		printMode = value;
	}
}
