package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.drawing.geometry.ShapeBuilder.ShapeVariables;
import com.solvalio.pdf.PDFException;

public interface PathRenderer {
	void render(ShapeVariables vm) throws PDFException;
}
