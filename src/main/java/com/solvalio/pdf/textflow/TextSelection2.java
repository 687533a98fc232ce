/*
 * Holds a text selection on a page as a start and an end position. It derives text, rich text,
 * RTF, runs, an outline and quadrilaterals by running a different visitor over that range with
 * page.process. Plain text, rich text, the outline shape and the quadrilaterals are computed on
 * first use and cached. The line height is filled in as a side effect of computing the
 * quadrilaterals. View-space results are rebuilt on each call from the cached page-space ones.
 * Extraction errors are swallowed, leaving whatever the visitor had collected.
 */
package com.solvalio.pdf.textflow;

import com.solvalio.util.LicenseValidator;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * TextSelection is the content selected between two points
 */

public class TextSelection2 implements TextSelectionFragment {
	/**
	 * The range endpoints; both stay null when the single-point constructor finds no character
	 * range.
	 */
	private ContentElement.Position2 start, end;
	private PageText page;

	private String plainText;
	private String richText;
	private Shape selectionShape;
	private Vector<Point2D[]> quadrilaterals;
	private double lineHeight;

	public TextSelection2(PageText page, Point2D start, Point2D end) {
		this.page = page;
		ContentElement.Position2 []result = page.hitTestRange(start.getX(), start.getY(), end.getX(), end.getY(), false);
		this.start = result[0];
		this.end = result[1];
	}

	public TextSelection2(PageText page, Point2D point) {
		this.page = page;
		ContentElement.Position2 position = page.hitTestPoint(point.getX(), point.getY(), false);
    	try {
			// Widens the hit position to its character range; a null range leaves start and end
			// unset.
			ContentElement.Position2[] positions = page.charRange(position);
			if (positions == null)
				return;
			assert positions[0] != null && positions[1] != null;
       		this.start = positions[0];
    		this.end = positions[1];
		} catch (Element2.ExtractionException e) {
			if (LicenseValidator.isDebugEnabled())
				e.printStackTrace();
		}
	}
	
	public TextSelection2(PageText page, ContentElement.Position2 start, ContentElement.Position2 end) {
		this.page = page;
		this.start = start;
		this.end = end;
	}

	@Override
	public String getText() {
		return getText(false);
	}
	
	@Override
	public String getText(boolean rich) {
		if (rich) {
			if (richText == null) {
				FontDescriptor fd = new FontDescriptor(FontDescriptor.LINE_SEPARATOR, FontDescriptor.LINE_SEPARATOR, FontDescriptor.LINE_SEPARATOR,
						FontDescriptor.LINE_SEPARATOR);
				ContentElement.FontTextCollector tc = new ContentElement.FontTextCollector(fd);
				try {
					page.process(tc, start, end);
				} catch (Element2.ExtractionException e) {
					if (LicenseValidator.isDebugEnabled())
						e.printStackTrace();
				}
				// The buffer is cached even when extraction failed, so a failed call is not
				// retried.
				richText = tc.buffer.toString();
			}

			return richText;
		} else {
			if (plainText == null)
				plainText = extractText();
			
			return plainText;
		}
	}
	
	@Override
	public void writeRtf(RtfWriter rtfWriter) {
		ContentElement.RtfVisitor v = new ContentElement.RtfVisitor(rtfWriter);
		try {
			page.process(v,  start,  end);
		} catch (Element2.ExtractionException e) {
			if (LicenseValidator.isDebugEnabled())
				e.printStackTrace();
		}
	}

	private Vector<Point2D[]> computeQuadrilaterals() {
    	ContentElement.Collector c = new ContentElement.Collector();
    	try {
			page.process(c, start, end);
    	} catch (Element2.ExtractionException e) {
    		if (LicenseValidator.isDebugEnabled())
    			e.printStackTrace();
    	}
    	AffineTransform matrix = page.getDisplayTransform();
    	// Pieces are transformed in place by the display transform; with no display transform they
    	// stay as collected.
    	if (matrix != null) {
    		for (Point2D.Double [] pc : (Vector<Point2D.Double[]>) (Vector) c.pieces) {
    			for (int i = 0; i < pc.length; i ++) {
    				matrix.transform(pc[i], pc[i]);
    			}
    		}
    	}
    	// use any element on the selection to find out the height of the text		
    	ContentElement.SkipCollector sc = new ContentElement.SkipCollector();
    	try {
			page.process(sc, start, end);
    	} catch (Element2.ExtractionException e) {
    		if (LicenseValidator.isDebugEnabled())
    			e.printStackTrace();
		}
    	// The line height is the offset a SkipCollector finds over the same range.
    	lineHeight = sc.offset;
    	
		return c.pieces;
	}
	
	
	/**
	 * Returns a copy of the quadrilaterals in view coordinates.
	 */
	@Override
	@Deprecated
	public Vector<Point2D[]> getQuadrilaterals() {
		// ensure we return an independent clone
		return new Vector<Point2D[]>(getViewQuadrilaterals());
	}

	private String extractText() {
		ContentElement.TextCollector tc = new ContentElement.TextCollector();
		try {
			page.process(tc, start, end);
		} catch (Element2.ExtractionException e) {
			// Unlike the other methods, this one always logs failures, not only in debug mode.
			LicenseValidator.logThrowable(e);
		}
		return tc.buffer.toString();
	}
	

	private Shape computeSelectionShape() {
		ContentElement.PathCollector c = new ContentElement.PathCollector();
		try {
			page.process(c, start, end);
			
		} catch (Element2.ExtractionException e) {
    		if (LicenseValidator.isDebugEnabled())
    			e.printStackTrace();
		}
		// The display transform is applied here, and getViewSelectionShape applies the
		// text-to-user transform on top of it.
		return page.getDisplayTransform().createTransformedShape(c.path);
	}

	/**
	 * @return a Shape object that occupies the selected text, in the current view of the page.
	 * @deprecated Use getViewSelectionShape instead
	 */
	@Override
	@Deprecated
	public Shape getSelectionShape() {
		return getViewSelectionShape();
	}
	

	public double getLineHeight() {
		// Forces the quadrilaterals to be computed, which is the step that sets lineHeight.
		getPDFQuadrilaterals();
		return lineHeight;
	}

	/**
	 * 
	 * @return Returns true if the selection is a single empty point, such as in the case of a blinking cursor
	 */
	public boolean isSelectionEmpty() {
		Shape shape = getPDFSelectionShape();
		// The selection counts as empty when the bounding rectangle has no width or no height.
		return shape.getBounds().isEmpty();
	}

	@Override
	public List<Point2D[]> getPDFQuadrilaterals() {
		if (quadrilaterals == null)
			quadrilaterals = computeQuadrilaterals();

		return quadrilaterals;
	}


	@Override
	public List<Point2D[]> getViewQuadrilaterals() {
	// convert the quads to current view
		AffineTransform af = page.getTextToUserTransform();
		// New points are made on every call, so callers may change the result without touching the
		// cached page-space quads.
		List<Point2D[]> ret = new ArrayList<>();
		for (Point2D[] pointArray: getPDFQuadrilaterals()) {
			Point2D[] newPointArray = new Point2D[pointArray.length];
			for (int i = 0; i < pointArray.length; i ++) {
				newPointArray[i] = af.transform(pointArray[i], null);
			}
			ret.add(newPointArray);
		}
		
		return ret;
	}


	@Override
	public Shape getPDFSelectionShape() {
		if (selectionShape == null)
			selectionShape = computeSelectionShape();
		
		return selectionShape;
	}


	@Override
	public Shape getViewSelectionShape() {
		Shape pdfShape = getPDFSelectionShape();
	
		AffineTransform af = page.getTextToUserTransform();
		return af.createTransformedShape(pdfShape);
	}


	@Override
	public List<Block> getRuns() {
		ContentElement.RunCollector rc = new ContentElement.RunCollector();
		try {
			page.process(rc, start, end);
		} catch (Element2.ExtractionException e) {
			if (LicenseValidator.isDebugEnabled())
				e.printStackTrace();
		}
		// Runs are collected anew on each call and are not cached.
		return rc.runs;
	}
}
