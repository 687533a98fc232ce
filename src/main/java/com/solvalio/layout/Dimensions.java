/*
 * Exposes a width and a height, both as floats.
 */
package com.solvalio.layout;

public interface Dimensions {

	public float getWidth();

	public float getHeight();

}
