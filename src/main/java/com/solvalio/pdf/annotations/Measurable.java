/*
 * Shared contract for stroked annotations: the circle, square, line, polyline, polygon and
 * path-editing types here extend it. It adds a stroke and a fill colour, plus two sets of
 * line-ending identifiers: int ARROW_* codes 0 to 9 and LINE_END_* name strings. Author, line
 * colour and stroke colour have no storage of their own. The defaults map author to the contents,
 * and both colours to the annotation colour.
 */
package com.solvalio.pdf.annotations;

import java.awt.BasicStroke;
import java.awt.Color;

public interface Measurable extends Annotation {

	/**
	 * The codes list the endings in a different order from the LINE_END_* names, so position does
	 * not convert one to the other. For example, ARROW_SQUARE is 4, while Square is the second
	 * name.
	 */
	public static final int ARROW_NONE = 0;
	public static final int ARROW_OPEN = 1;
	public static final int ARROW_CLOSED = 2;
	public static final int ARROW_DIAMOND = 3;
	public static final int ARROW_SQUARE = 4;
	public static final int ARROW_CIRCLE = 5;
	public static final int ARROW_BUTT = 6;
	public static final int ARROW_ROPEN = 7;
	public static final int ARROW_RCLOSED = 8;
	public static final int ARROW_SLASH = 9;

	/**
	 * Names of the line ending styles.
	 */
	public static final String LINE_END_NONE = "None"; //$NON-NLS-1$
	public static final String LINE_END_SQUARE = "Square"; //$NON-NLS-1$
	public static final String LINE_END_CIRCLE = "Circle"; //$NON-NLS-1$
	public static final String LINE_END_DIAMOND = "Diamond"; //$NON-NLS-1$
	public static final String LINE_END_OPEN_ARROW = "OpenArrow"; //$NON-NLS-1$
	public static final String LINE_END_CLOSED_ARROW = "ClosedArrow"; //$NON-NLS-1$
	public static final String LINE_END_BUTT = "Butt"; //$NON-NLS-1$
	public static final String LINE_END_ROPEN_ARROW = "ROpenArrow"; //$NON-NLS-1$
	public static final String LINE_END_RCLOSED_ARROW = "RClosedArrow"; //$NON-NLS-1$
	public static final String LINE_END_SLASH = "Slash"; //$NON-NLS-1$

	@Override
	public default String getAuthor() {
		// Author is the contents, so setAuthor replaces the annotation's text, and getAuthor
		// returns that text.
		return getContents();
	}

	public default void setAuthor(String author) {
		setContents(author);
	}

	public BasicStroke getStroke();

	public void setStroke(BasicStroke arrowStroke);

	/**
	 * Line colour is the annotation colour; setLineColor, setStrokeColor and setColor all write
	 * the same value.
	 */
	public default Color getLineColor() {
		return getColor();
	}

	public default void setLineColor(Color lineColor) {
		setColor(lineColor);
	}

	/**
	 * The stroke color is the annotation color (C).
	 */
	public default void setStrokeColor(Color strokeColor) {
		setColor(strokeColor);
	}

	/**
	 * Sets the fill (interior) color.
	 */
	public void setFillColor(Color fillColor);


}
