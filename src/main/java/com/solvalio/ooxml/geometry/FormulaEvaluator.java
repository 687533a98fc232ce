package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.geometry.PresetShapeGeometry.ShapeVariables;
import com.solvalio.pdf.PDFException;

import java.util.List;

/**
 * Computes one shape guide formula from its arguments and stores the result under the guide's
 * name.
 */
public interface FormulaEvaluator {

	/**
	 * name is the guide the result is stored under; params are read in order.
	 */
	void apply(ShapeVariables variables, List<FormulaValue> params, String name) throws PDFException;
}
