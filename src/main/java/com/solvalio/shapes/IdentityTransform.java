/*
 * Supplies a new identity AffineTransform on every call, so a caller may modify the result without
 * affecting other callers.
 */
package com.solvalio.shapes;

import java.awt.geom.AffineTransform;

public class IdentityTransform implements TransformSource
{
	/* (non-Javadoc)
	 * @see com.solvalio.shapes.TransformSource#getTransform()
	 */
	@Override
	public AffineTransform getTransform()
	{
		return new AffineTransform();
	}
}
