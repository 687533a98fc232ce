package com.solvalio.pdfWeb.svg;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the text, the character widths and the origin of a run of glyphs.
 */
public class GlyphRun {

	/**
	 * Text that has been collected
	 */
	public StringBuilder text;
	/**
	 * Widths of each character
	 */
	public List<Double> widths;
	/**
	 * True if the run is closed
	 */
	public boolean closed = false;
	/**
	 * Number of characters
	 */
	public int count = 0;
	/**
	 * Longest sequence of consecutive white space characters collected so far
	 */
	public int maxWhitespaceRun = 0;
	/**
	 * True if the run starts with white space
	 */
	public boolean leadingSpace = false;

	/**
	 * The point where the run starts; the widths list tracks the advance of each character after
	 * it.
	 */
	private Point2D origin;

	/**
	 * Starts a new text run.
	 */
	public GlyphRun(Point2D origin) {
		text = new StringBuilder();
		widths = new ArrayList<Double>();

		this.origin = origin;
	}

	public Point2D getOrigin() {
		return origin;
	}
}
