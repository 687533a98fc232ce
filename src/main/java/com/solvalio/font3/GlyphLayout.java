/*
 * Presents a run of glyphs as one AWT Shape, so the text can be hit-tested, bounded or drawn like
 * any outline. Each glyph's outline is fetched from the FontInstance by key, placed at its x
 * advance mapped through transform, and drawn under baseTransform. The combined path is built on
 * first use and cached, and every query after that reuses it. Until the cache exists,
 * getPathIterator streams the glyphs directly through GlyphPathIterator.
 */
package com.solvalio.font3;

import com.solvalio.font3.GlyphSource.GlyphEntry;
import com.solvalio.font.desc.GlyphPath;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class GlyphLayout implements Shape {
	private List<GlyphEntry> glyphs;
	protected AffineTransform baseTransform;
	protected AffineTransform transform;

	private FontInstance layout;

	private Shape cachedShape;
	
	public GlyphLayout(List<GlyphEntry> glyphs, AffineTransform baseTransform, FontInstance layout, AffineTransform transform) {
		this.glyphs = glyphs;
		this.baseTransform = baseTransform;
		this.layout = layout;
		this.transform = transform;
	}
	
	@Override
	public Rectangle getBounds() {
		return getShape().getBounds();
	}
	
	/**
	 * Maps an advance along the baseline through transform, which is how rotated or skewed runs
	 * get their glyph positions.
	 */
	protected void positionPoint(double x, Point2D pt) {
		pt.setLocation(x, 0);
		transform.transform(pt, pt);
	}

	@Override
	public Rectangle2D getBounds2D() {
		return getShape().getBounds2D();
	}
	
	private void buildShape() {
		Path2D shape = new Path2D.Double();
		Point2D last = new Point2D.Double();
		Point2D dest = new Point2D.Double();
		// The copy accumulates translations glyph by glyph, so baseTransform itself is left
		// unchanged.
		AffineTransform at = new AffineTransform(baseTransform);
		
		for (GlyphEntry entry: glyphs) {
			try {
				GlyphPath glyph = layout.getGlyph(entry.fontKey);
				positionPoint(entry.x, dest);
				// Only the step since the previous glyph is applied, because at already holds the
				// earlier moves: glyphs at x 0, 10 and 25 under an identity transform translate by
				// 0, 10 and 15.
				at.translate(dest.getX() - last.getX(), dest.getY() - last.getY());
				last.setLocation(dest);
				shape.append(at.createTransformedShape(glyph.getPath()),  false);
			} catch (Exception err) {
				// glyphs that cannot be loaded are left out of the shape
			}
		}
		// The shape is cached even when some or all glyphs failed, so failed glyphs are not
		// retried.
		cachedShape = shape;
	}
	
	private Shape getShape() {
		if (cachedShape == null) {
			buildShape();
		}
		return cachedShape;
	}
	
	@Override
	public boolean contains(double x, double y) {
		return getShape().contains(x, y);
	}

	@Override
	public boolean contains(Point2D pt) {
		return contains(pt.getX(), pt.getY());
	}
	
	@Override
	public boolean intersects(double x, double y, double w, double h) {
		return getShape().intersects(x, y, w, h);
	}

	@Override
	public boolean intersects(Rectangle2D rect) {
		return intersects(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
	}

	@Override
	public boolean contains(double x, double y, double w, double h) {
		return getShape().contains(x, y, w, h);
	}

	@Override
	public boolean contains(Rectangle2D rect) {
		return contains(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
	}

	@Override
	public PathIterator getPathIterator(AffineTransform transform) {
		// The cached path already includes baseTransform, so only the caller's transform is
		// applied to it.
		if (cachedShape != null)
			return cachedShape.getPathIterator(transform);
		// Without a cache, concatenating puts baseTransform first and the caller's transform after
		// it, matching how the cached path is drawn.
		AffineTransform at = transform != null ? new AffineTransform(transform) : new AffineTransform();
		at.concatenate(baseTransform);
		return new GlyphPathIterator(glyphs, at, layout, this);
	}

	@Override
	public PathIterator getPathIterator(AffineTransform at, double flatness) {
		// Flatness is not used; the result is the same iterator as without it.
		return getPathIterator(at);
	}

}
