/*
 * Places glyphs down the vertical axis instead of across it, reusing the GlyphLayout machinery.
 */
package com.solvalio.font3;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;

public class VerticalGlyphLayout extends GlyphLayout {

	public VerticalGlyphLayout(List<GlyphSource.GlyphEntry> glyphSet,
			AffineTransform flipHorizontal, FontInstance font, AffineTransform componentPlacement) {
		super(glyphSet, flipHorizontal, font, componentPlacement);
	}

	@Override
	protected void positionPoint(double offset, Point2D workPoint) {
		// An offset of 10 becomes (0, -10) before mapping through the layout transform, so each
		// glyph moves downward.
		workPoint.setLocation(0, -offset);
		transform.transform(workPoint, workPoint);
	}

}
