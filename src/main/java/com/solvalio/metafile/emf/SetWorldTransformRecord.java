/*
 * Holds an affine transform that replaces the world transform; the constructor sets the record
 * type to 4131, and getTransform returns that transform.
 */
package com.solvalio.metafile.emf;

import java.awt.geom.AffineTransform;

/**
 * Replaces the world transform.
 */
public class SetWorldTransformRecord extends MetafileRecord {
	private AffineTransform transform;

	public SetWorldTransformRecord(AffineTransform transform) {
		this.transform = transform;
		type = 4131;
	}

	public AffineTransform getTransform() {
		return transform;
	}
}
