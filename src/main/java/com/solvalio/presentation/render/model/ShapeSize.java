package com.solvalio.presentation.render.model;

/**
 * Returns the size of a shape graphic like an image. 
 *
 */
public interface ShapeSize {
	/**
	 * Returns the width of a shape in English Metric Units.
	 * @return
	 */
	public Length getWidth();

	/**
	 * Returns the height of a shape in English Metric Units.
	 * @return
	 */
	public Length getHeight();
}
