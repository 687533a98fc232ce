package com.solvalio.pdf.io;

import java.awt.BasicStroke;

/**
 * A border stroke of an annotation: a line width plus the intensity of a cloudy
 * border (0 for a plain border) and whether the corners are rounded, with their radius.
 */
public class ExtendedStroke extends BasicStroke {
	private final double intensity;
	private boolean roundedCorners;
	private double cornerRadius;

	public ExtendedStroke(float width) {
		this(width, 0.0);
	}

	/** A stroke with a cloudy border of the given intensity (0 for none). */
	public ExtendedStroke(float width, double intensity) {
		super(width);
		this.intensity = intensity;
	}

	public double getIntensity() { return intensity; }
	public double getCloudIntensity() { return intensity; }

	public boolean isRoundedCorners() { return roundedCorners; }
	public boolean isRounded() { return roundedCorners; }
	public void setRoundedCorners(boolean rounded) { roundedCorners = rounded; }
	public void setRounded(boolean rounded) { roundedCorners = rounded; }

	/** The radius of rounded corners. */
	public double getCornerRadius() { return cornerRadius; }
	public double getRadius() { return cornerRadius; }
	public void setCornerRadius(double radius) { cornerRadius = radius; }

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o) || !(o instanceof ExtendedStroke))
			return false;
		ExtendedStroke e = (ExtendedStroke) o;
		return intensity == e.intensity && roundedCorners == e.roundedCorners && cornerRadius == e.cornerRadius;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ Double.hashCode(intensity) ^ (roundedCorners ? 1 : 0);
	}
}
