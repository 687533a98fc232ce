package com.solvalio.drawing.dml;

import com.solvalio.presentation.render.model.SpacingValue;

/**
 * A spacing given as a number of points.
 */
public class FloatValue implements SpacingValue {
	/**
	 * Points, stored as given, with no range check.
	 */
	private final float value;

	public FloatValue(float value) {
		this.value = value;
	}

	public float getValue() {
		return value;
	}
}
