/*
 * Base for resampling kernels: subclasses supply the weight function and a default support radius,
 * which the constructor installs; setRadius rejects any value that is not above zero.
 */
package com.solvalio.pdf.image2;

public abstract class ResampleFilter {
	private float radius;
	
	public ResampleFilter() {
		setRadius(defaultRadius());
	}
	
	public abstract float weight(float value);
	public abstract String getName();
	public abstract float defaultRadius();
	
	public float getRadius() {
		return radius;
	}
	
	public void setRadius(float val) {
		if (val <= 0.0f)
			throw new IllegalArgumentException("Sampling radius must be larger than 0.0f.");
		this.radius = val;
	}
}
