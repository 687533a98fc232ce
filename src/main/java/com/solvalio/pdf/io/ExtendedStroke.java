package com.solvalio.pdf.io;

import java.awt.BasicStroke;

/**
 * A border stroke of an annotation: a line width plus the intensity of a cloudy
 * border (0 for a plain border, also read as its radius) and whether the corners are rounded
 * (also called bold or, in the saved defaults, cloudy: a stroke of intensity 0 with the flag set).
 */
public class ExtendedStroke extends BasicStroke {
	private final double intensity;
	/**
	 * Settable after construction and part of equals and hashCode.
	 */
	private boolean roundedCorners;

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
	/**
	 * isBold, isCloudy and setCloudy read and write the same rounded-corners flag.
	 */
	public boolean isBold() { return roundedCorners; }
	public boolean isCloudy() { return roundedCorners; }
	public void setCloudy(boolean rounded) { roundedCorners = rounded; }

	/** The cloud intensity, read as a radius by the annotation and the saved defaults. */
	public double getCornerRadius() { return intensity; }
	/**
	 * Another name for the intensity; no separate radius is stored.
	 */
	public double getRadius() { return intensity; }

	@Override
	public boolean equals(Object o) {
		// A plain BasicStroke never equals an ExtendedStroke here, even with the same width.
		if (!super.equals(o) || !(o instanceof ExtendedStroke))
			return false;
		ExtendedStroke e = (ExtendedStroke) o;
		return intensity == e.intensity && roundedCorners == e.roundedCorners;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ Double.hashCode(intensity) ^ (roundedCorners ? 1 : 0);
	}
}
