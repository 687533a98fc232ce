/*
 * Adapts a docx4j geometry guide to the ShapeGuide interface, passing its name and formula text
 * straight through in the form FormulaCompiler parses.
 */
package com.solvalio.ooxml.geometry;

import org.docx4j.dml.CTGeomGuide;

public class JaxbShapeGuide implements ShapeGuide {
	private CTGeomGuide guide;

	public JaxbShapeGuide(CTGeomGuide guide) {
		this.guide = guide;
	}

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeGuide#getName()
	 */
	@Override
	public String getName() {
		return guide.getName();
	}

	/**
	 * @see com.solvalio.ooxml.geometry.ShapeGuide#getFormula()
	 */
	@Override
	public String getFormula() {
		return guide.getFmla();
	}
}
