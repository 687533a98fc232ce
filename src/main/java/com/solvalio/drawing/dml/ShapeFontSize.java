/*
 * Holds a raw numeric string and scales it down by 100000, so getSize turns "50000" into 0.5.
 */
package com.solvalio.drawing.dml;

import com.solvalio.presentation.render.model.SpacingValue;

public class ShapeFontSize implements SpacingValue {

	private String value;

	public ShapeFontSize(String value) {
		this.value = value;
	}

	public float getSize() {
		return Integer.parseInt(value) / 100000f;
	}
}
