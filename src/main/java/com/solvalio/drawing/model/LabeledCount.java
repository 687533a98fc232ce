/*
 * Pairs a text label with an integer count.
 */
package com.solvalio.drawing.model;

public interface LabeledCount {

	String getLabel();

	int getCount();
}
