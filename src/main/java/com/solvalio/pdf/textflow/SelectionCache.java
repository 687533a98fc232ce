/*
 * Lazily computes and caches three views of the page content between two positions: the plain
 * text, an outline shape, and a list of quadrilaterals with a spacing value. Each view comes from
 * running a different collector over the same range with source.process. A getter computes its
 * value on the first call and keeps it for later calls. An ExtractionException is swallowed, and
 * the stack trace is printed only when isDebugEnabled, so whatever the collector gathered before
 * the failure is still used.
 */
package com.solvalio.pdf.textflow;

import com.solvalio.util.LicenseValidator;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Vector;

public class SelectionCache {
	private PageText source;
	private ContentElement.Position2 start;
	private ContentElement.Position2 end;
	private String text;
	private Shape shape;
	private Vector<Point2D[]> quadrilaterals;
	/**
	 * Filled only as a side effect of extractQuadrilaterals; stays 0 until getQuadrilaterals or
	 * getSpacing has run once.
	 */
	private double spacing;

	public SelectionCache(PageText p, ContentElement.Position2 m, ContentElement.Position2 n) {
		source = p;
		start = m;
		end = n;
	}

	public String getText() {
		if (text == null) {
			text = extractText();
		}
		return text;
	}

	/**
	 * Makes two separate passes over the same range: a Collector gathers the quadrilaterals and a
	 * SkipCollector supplies the spacing offset.
	 */
	private Vector<Point2D[]> extractQuadrilaterals() {
		ContentElement.Collector c = new ContentElement.Collector();
		try {
			source.process(c, start, end);
		} catch (Element2.ExtractionException e) {
			if (LicenseValidator.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		ContentElement.SkipCollector sc = new ContentElement.SkipCollector();
		try {
			source.process(sc, start, end);
		} catch (Element2.ExtractionException e) {
			if (LicenseValidator.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		spacing = sc.offset;

		return c.pieces;
	}

	private String extractText() {
		ContentElement.TextCollector c = new ContentElement.TextCollector();
		try {
			source.process(c, start, end);
		} catch (Element2.ExtractionException e) {
			if (LicenseValidator.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		return c.buffer.toString();
	}

	private Shape extractShape() {
		ContentElement.PathCollector c = new ContentElement.PathCollector();
		try {
			source.process(c, start, end);
		} catch (Element2.ExtractionException e) {
			if (LicenseValidator.isDebugEnabled()) {
				e.printStackTrace();
			}
		}

		return c.path;
	}

	public double getSpacing() {
		// Called only for its side effect, since spacing is assigned inside extractQuadrilaterals
		// and not read from anywhere else.
		getQuadrilaterals();
		return spacing;
	}

	public boolean isShapeEmpty() {
		// May trigger the path extraction on first use through getShape.
		return getShape().getBounds().isEmpty();
	}

	public List<Point2D[]> getQuadrilaterals() {
		if (quadrilaterals == null) {
			quadrilaterals = extractQuadrilaterals();
		}
		return quadrilaterals;
	}

	public Shape getShape() {
		if (shape == null) {
			shape = extractShape();
		}
		return shape;
	}
}
