package com.solvalio.ooxml.drawing;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * The line of a shape: its color and width, whether it is switched off (no fill), and the arrow
 * shapes at its head and tail.
 */
public interface LineEnds {

	/**
	 * An arrow end in EMU, drawn with its tip at the line end; point is where the line itself
	 * then stops.
	 */
	public static class ArrowShape {
		public GeneralPath path;
		/**
		 * The line stops at this point so that it does not run through the arrow tip.
		 */
		public Point2D point;

		public ArrowShape(GeneralPath path, Point2D point) {
			this.path = path;
			this.point = point;
		}
	}

	boolean hasTailArrow();

	Color getColor();

	/**
	 * Line width in points.
	 */
	float getWidth();

	/**
	 * True when the line has no fill and is not drawn.
	 */
	boolean isNone();

	/**
	 * Paired with hasTailArrow, which tells whether a tail arrow is set.
	 */
	ArrowShape getTailEnd();

	ArrowShape getHeadEnd();
}
