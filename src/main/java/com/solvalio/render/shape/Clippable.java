/*
 * Single-method interface that reports whether something is enabled.
 */
package com.solvalio.render.shape;

public interface Clippable {

	public boolean isEnabled();

}
