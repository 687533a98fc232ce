/*
 * Flips its child horizontally within its own width, mapping x to width minus x, so 30 in a
 * 100-wide box lands at 70.
 */
package com.solvalio.layout2;

import java.awt.geom.AffineTransform;

public class MirroredBox<T extends LayoutElement2> extends TransformedNode<T> {

	public MirroredBox(T child) {
		super(child);
	}

	@Override
	protected AffineTransform transform() {
		AffineTransform at = AffineTransform.getTranslateInstance(getBoxWidth(), 0);
		at.scale(-1, 1);
		return at;
	}

}
