/*
 * Guide formula step that stores an operator name and its operand values. On render it passes
 * both, with the shared shape variables, to its evaluator, which does the work.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.geometry.PresetShapeGeometry.ShapeVariables;
import com.solvalio.pdf.PDFException;

import java.util.List;

public class FormulaCommand implements PathRenderer {
	private List<FormulaValue> params;
	private FormulaEvaluator evaluator;
	private String name;

	public FormulaCommand(String name, FormulaEvaluator evaluator, List<FormulaValue> params) {
		this.name = name;
		this.params = params;
		this.evaluator = evaluator;
	}

	@Override
	public void render(ShapeVariables variables) throws PDFException {
		evaluator.apply(variables, params, name);
	}

}
