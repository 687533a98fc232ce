/*
 * Supplies an AffineTransform on request. IDENTITY is a shared instance that GroupDrawable starts
 * from when a group has no rotation.
 */
package com.solvalio.shapes;

import java.awt.geom.AffineTransform;

public interface TransformSource {
	public static final TransformSource IDENTITY = new IdentityTransform();

	AffineTransform getTransform();
}
