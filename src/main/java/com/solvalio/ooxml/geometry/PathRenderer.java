/*
 * A step run against the shape variables, such as the commands FormulaCompiler builds from guide
 * formulas.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.geometry.PresetShapeGeometry.ShapeVariables;
import com.solvalio.pdf.PDFException;

public interface PathRenderer {
	void render(ShapeVariables vm) throws PDFException;
}
