/*
 * Formula operand that names a shape variable; evaluation looks the name up at that moment and
 * throws PDFException when the name is undefined.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.geometry.PresetShapeGeometry.ShapeVariables;
import com.solvalio.pdf.PDFException;

public class FormulaReference implements FormulaValue {
	private String name;

	public FormulaReference(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public float evaluate(ShapeVariables variables) throws PDFException {
		return variables.getValue(name);
	}
}
