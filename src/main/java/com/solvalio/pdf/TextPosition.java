package com.solvalio.pdf;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A piece of text found on a page (a word, a search match), with its outline and corner points
 * in PDF page space and the transform that maps them to view space.
 */
public class TextPosition implements TextSelection {

	private String text;
	private Shape pdfShape;
	private double advance;
	private AffineTransform viewTransform;
	private int pageNumber;
	private List<Point2D[]> pdfQuadrilaterals;

	/**
	 * @param text
	 *            the text
	 * @param pdfShape
	 *            the area the text covers, in PDF page space
	 * @param advance
	 *            the advance width of the text
	 * @param viewTransform
	 *            maps PDF page space to view space
	 * @param pageNumber
	 *            the page the text is on
	 * @param pdfQuadrilaterals
	 *            four corner points per piece of the text, in PDF page space
	 */
	public TextPosition(String text, Shape pdfShape, double advance, AffineTransform viewTransform, int pageNumber,
			List<Point2D[]> pdfQuadrilaterals) {
		this.text = text;
		this.pdfShape = pdfShape;
		this.advance = advance;
		// A null transform becomes the identity, so view and PDF space then coincide and the view
		// getters never hit null.
		this.viewTransform = viewTransform == null ? new AffineTransform() : viewTransform;
		this.pageNumber = pageNumber;
		// A null list becomes empty, so getViewQuadrilaterals returns an empty list rather than
		// failing.
		this.pdfQuadrilaterals = pdfQuadrilaterals == null ? new ArrayList<Point2D[]>() : pdfQuadrilaterals;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public String getText(boolean rich) {
		// rich is ignored: the plain text is returned either way.
		return text;
	}

	/**
	 * The advance width of the text.
	 */
	public double getAdvance() {
		return advance;
	}

	/**
	 * The page the text was found on, as given by the search that found it.
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * The transform from PDF page space to view space.
	 */
	public AffineTransform getViewTransform() {
		// Returns a copy, so callers cannot change the stored transform.
		return new AffineTransform(viewTransform);
	}

	@Override
	public Shape getPDFSelectionShape() {
		return pdfShape;
	}

	@Override
	public Shape getViewSelectionShape() {
		// No shape gives null here, while quadrilaterals default to an empty list.
		return pdfShape == null ? null : viewTransform.createTransformedShape(pdfShape);
	}

	@Override
	public List<Point2D[]> getPDFQuadrilaterals() {
		// The stored list itself, not a copy; changes by the caller show up in later view
		// quadrilaterals.
		return pdfQuadrilaterals;
	}

	@Override
	public List<Point2D[]> getViewQuadrilaterals() {
		List<Point2D[]> view = new ArrayList<Point2D[]>(pdfQuadrilaterals.size());
		for (Point2D[] quad : pdfQuadrilaterals) {
			Point2D[] mapped = new Point2D[quad.length];
			// Each corner is mapped; for example a scale of 2 turns (10, 20) into (20, 40).
			viewTransform.transform(quad, 0, mapped, 0, quad.length);
			view.add(mapped);
		}
		return view;
	}

	@Override
	@Deprecated
	public java.util.Vector<Point2D[]> getQuadrilaterals() {
		return new java.util.Vector<Point2D[]>(getViewQuadrilaterals());
	}

	@Override
	@Deprecated
	public Shape getSelectionShape() {
		return getViewSelectionShape();
	}

	@Override
	public String toString() {
		return text;
	}
}
