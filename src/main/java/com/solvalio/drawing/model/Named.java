/*
 * Anything that exposes a single text value.
 */
package com.solvalio.drawing.model;

public interface Named {

	String getText();
}
