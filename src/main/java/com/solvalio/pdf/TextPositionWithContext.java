package com.solvalio.pdf;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * A piece of text found on a page, with some of the text before and after it.
 */
public class TextPositionWithContext extends TextPosition {

	private String beforeText;
	private String afterText;

	/**
	 * The argument order differs from TextPosition's: page number first, quadrilaterals before
	 * advance.
	 */
	public TextPositionWithContext(int pageNumber, String beforeText, String text, String afterText, Shape pdfShape,
			List<Point2D[]> pdfQuadrilaterals, double advance, AffineTransform viewTransform) {
		super(text, pdfShape, advance, viewTransform, pageNumber, pdfQuadrilaterals);
		// The context strings are stored as given, null included.
		this.beforeText = beforeText;
		this.afterText = afterText;
	}

	/**
	 * The text that stands before the found text.
	 */
	public String getBeforeText() {
		return beforeText;
	}

	/**
	 * The text that stands after the found text.
	 */
	public String getAfterText() {
		return afterText;
	}
}
