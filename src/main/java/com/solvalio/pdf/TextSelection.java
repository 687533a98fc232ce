package com.solvalio.pdf;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Text selected on a page, with where it stands: as a shape and as quadrilaterals (four corner
 * points per piece), both in PDF page space and in view (display) space.
 */
public interface TextSelection {

	/**
	 * The selected text.
	 */
	public String getText();

	/**
	 * The selected text; rich asks for the text with its layout (line breaks and the like) kept.
	 */
	public String getText(boolean rich);

	/**
	 * One array of four corner points per selected piece, in PDF page space.
	 */
	public List<Point2D[]> getPDFQuadrilaterals();

	/**
	 * One array of four corner points per selected piece, in view space.
	 */
	public List<Point2D[]> getViewQuadrilaterals();

	/**
	 * The area covered by the selection, in PDF page space.
	 */
	public Shape getPDFSelectionShape();

	/**
	 * The area covered by the selection, in view space.
	 */
	public Shape getViewSelectionShape();

	/**
	 * The quadrilaterals in view space.
	 * 
	 * @deprecated Use getViewQuadrilaterals instead
	 */
	@Deprecated
	public java.util.Vector<Point2D[]> getQuadrilaterals();

	/**
	 * The selection area in view space.
	 * 
	 * @deprecated Use getViewSelectionShape instead
	 */
	@Deprecated
	public Shape getSelectionShape();
}
