package com.solvalio.layout2;

import java.awt.geom.AffineTransform;

/**
 * An element that flips its content upside down, by shifting the coordinate system
 * down by the element's height and mirroring the vertical axis.
 *
 * @param <T> the type of transformed element
 */
public class FlippedLayout<T extends LayoutElement2> extends TransformedNode<T> {
	public FlippedLayout(T element) {
		super(element);
	}

	@Override
	protected AffineTransform transform() {
		// The shift is applied before the mirror. This moves a point at y = 0 to the element's
		// height and the point at the height to 0, so the content stays in the same band.
		AffineTransform at = AffineTransform.getTranslateInstance(0.0, getBoxHeight());
		at.scale(1.0, -1.0);
		
		return at;
	}
}
