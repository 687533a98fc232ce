package com.solvalio.pdf.io;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * A rotation transform together with the rotated size of the area it was made for.
 * The size is the (width, height) vector turned by the rotation, so its components
 * may be negative; callers take their absolute values.
 * bounds, extent and corner name the same point as size.
 */
public class AffineTransformHolder {
	public final AffineTransform transform;
	public final Point2D size;
	public final Point2D bounds;
	public final Point2D extent;
	public final Point2D corner;

	public AffineTransformHolder(AffineTransform transform, Point2D size) {
		this.transform = transform;
		this.size = size;
		// All three aliases refer to the same Point2D object as size, so a change to one shows in
		// all of them.
		this.bounds = size;
		this.extent = size;
		this.corner = size;
	}
}
