package com.solvalio.pdf.annotation.model;

/**
 * An annotation whose border is set as a whole number of points (its thickness) rather than as a
 * floating point border width.
 */
public interface BorderedAnnotation {
	public int getBorderThickness();

	/**
	 * Whole points only; a fractional border width cannot be set here.
	 */
	public void setBorderThickness(int thickness);
}
