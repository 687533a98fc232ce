package com.solvalio.pdf.blend;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.WritableRaster;

/**
 * Class used for storing the data of a SoftMask
 * 
 */
public class SoftMaskData {
	/**
	 * Used only by matches to check whether a rendered mask still fits.
	 */
	private Rectangle clipBounds;
	private AffineTransform at;
	private WritableRaster raster;
	private float alpha = 0;

	/**
	 * Create a new SoftMaskData object
	 * 
	 * @param raster
	 *            - data raster
	 * @param at
	 *            - AffineTransform
	 * @param clipBounds
	 *            - clip bounds
	 * @param alpha
	 *            - alpha value
	 */
	public SoftMaskData(WritableRaster raster, AffineTransform at, Rectangle clipBounds, float alpha) {
		this.raster = raster;
		this.at = at;
		this.clipBounds = clipBounds;
		this.alpha = alpha;
	}

	/**
	 * Check if the softmask was created using the same transform and clip
	 * bounds
	 * 
	 * @param otherAt
	 *            - transform to compare
	 * @param otherBounds
	 *            - clip bounds to compare
	 * @return true if both match
	 */
	public boolean matches(AffineTransform otherAt, Rectangle otherBounds) {
		// Matches when both values are null or both are equal, for the transform and for the
		// bounds alike.
		if ((otherAt == null && at == null || otherAt != null && otherAt.equals(at)) && (otherBounds == null && clipBounds == null || otherBounds != null && otherBounds.equals(clipBounds))) {
			return true;
		}
		return false;
	}

	public WritableRaster getRaster() {
		return raster;
	}

	public float getAlpha() {
		return alpha;
	}
}
