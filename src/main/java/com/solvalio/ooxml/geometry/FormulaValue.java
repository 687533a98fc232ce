/*
 * Operand of a guide formula, resolved to a number against shape variables.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.geometry.PresetShapeGeometry.ShapeVariables;
import com.solvalio.pdf.PDFException;

public interface FormulaValue {
	float evaluate(ShapeVariables variables) throws PDFException;
}
