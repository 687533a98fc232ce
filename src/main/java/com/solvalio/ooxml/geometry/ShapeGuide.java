/*
 * A named guide and its formula text, which is the input FormulaCompiler parses.
 */
package com.solvalio.ooxml.geometry;

public interface ShapeGuide {
	String getName();
	String getFormula();
}
