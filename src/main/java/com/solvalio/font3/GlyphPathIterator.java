/*
 * Joins the outlines of a run of glyphs into one PathIterator. For each entry, the layout
 * positions the glyph, the shared transform is shifted to that spot, and the glyph's path is read
 * through the transform. Paths that yield no segments are skipped, so the caller sees one unbroken
 * stream of segments.
 */
package com.solvalio.font3;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;

import com.solvalio.util.LicenseValidator;

public class GlyphPathIterator implements PathIterator {
	private PathIterator current;
	private Iterator<GlyphSource.GlyphEntry> segments;
	private AffineTransform transform;
	/**
	 * Both points start at the origin, so the first translate moves by the first glyph's full
	 * position.
	 */
	private Point2D currentPoint = new Point2D.Double();
	private Point2D lastPoint = new Point2D.Double();
	private FontInstance font;
	/** to translate the next segment in 'reference to' the last segment. */
	private GlyphLayout mapper;

	public GlyphPathIterator(List<GlyphSource.GlyphEntry> segments, AffineTransform transform, FontInstance font ,GlyphLayout mapper){
		this.font = font;
		this.segments = segments.iterator();
		this.transform = transform;
		this.mapper = mapper;
		
		//first set up the first non-empty segment.
		while (current == null && this.segments.hasNext()){
			PathIterator cur = nextPath();
			if (!cur.isDone()) current = cur;
		}
	}

	private PathIterator nextPath(){
		GlyphSource.GlyphEntry ge = segments.next();
		
		mapper.positionPoint(ge.x, currentPoint);
		
		// translate changes the transform in place and adds to earlier calls, so applying only the
		// delta keeps the total shift equal to the current position: glyphs at 0, 10 and 25 move
		// by 0, 10 and 15, which adds up to 25.
		transform.translate(currentPoint.getX() - lastPoint.getX(), currentPoint.getY() - lastPoint.getY());

		lastPoint.setLocation(currentPoint);
		
		try {
			PathIterator pi = font.getGlyph(ge.fontKey).getPath().getPathIterator(transform);

			return pi;
		} catch (Exception e) {
			if (LicenseValidator.isDebugEnabled()) throw new RuntimeException(e);
			LicenseValidator.logThrowable(e);
			return null;
		}
	}

	@Override
	public int getWindingRule() {
		return PathIterator.WIND_NON_ZERO;
	}

	@Override
	public boolean isDone() {
		if (current == null) return true;
		return false;
	}

	@Override
	public void next() {
		if (current == null) return;
		
		current.next();

		// Skips paths that are already done, so an empty glyph never shows up to the caller.
		while (current.isDone() && segments.hasNext()){
			current = nextPath();
		}

		if (current.isDone()) current = null;
	}

	@Override
	public int currentSegment(float[] coords) {
		// Per the PathIterator contract, call this only while isDone() is false, because current
		// is null after the end.
		return current.currentSegment(coords);
	}

	@Override
	public int currentSegment(double[] coords) {
		return current.currentSegment(coords);
	}
}
