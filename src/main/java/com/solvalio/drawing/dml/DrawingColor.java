package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.BinaryData;
import com.solvalio.drawing.model.FillSpec;
import org.docx4j.dml.CTColor;
import org.docx4j.dml.CTSolidColorFillProperties;

import java.awt.Color;

/**
 * A color element (such as buClr) read like a solid fill: its sRGB value with opacity, or the
 * name of its scheme color.
 */
public class DrawingColor implements FillSpec {
	private final SolidColorFill fill;

	public DrawingColor(CTColor color) {
		// Only srgbClr and schemeClr are copied into the solid fill; other color choices of the
		// element are not carried over.
		CTSolidColorFillProperties props = new CTSolidColorFillProperties();
		props.setSrgbClr(color.getSrgbClr());
		props.setSchemeClr(color.getSchemeClr());
		fill = new SolidColorFill(props);
	}

	@Override
	public Color getColor() {
		return fill.getColor();
	}

	@Override
	public BinaryData getData() {
		return fill.getData();
	}

	@Override
	public String getName() {
		return fill.getName();
	}
}
