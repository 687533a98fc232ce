/*
 * Formula operand holding a fixed number; evaluation ignores the shape variables and returns it
 * unchanged.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.geometry.PresetShapeGeometry.ShapeVariables;

public class ConstantFormula implements FormulaValue {
	private float value;

	public ConstantFormula(float value) {
		this.value = value;
	}

	public float getValue() {
		return value;
	}

	@Override
	public float evaluate(ShapeVariables variables) {
		return value;
	}

}
