/*
 * Supplies a dash pattern as an array of float values.
 */
package com.solvalio.drawing.model;

public interface DashPattern {

	float[] getValues();
}
