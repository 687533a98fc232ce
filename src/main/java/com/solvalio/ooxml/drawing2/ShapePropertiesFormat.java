package com.solvalio.ooxml.drawing2;

import com.solvalio.bb.docx.ThemeResolver;
import com.solvalio.font2.Alignment;
import com.solvalio.ooxml.drawing.Bounds;
import com.solvalio.ooxml.drawing.CustomShapeNode;
import com.solvalio.ooxml.drawing.LineEnds;
import com.solvalio.ooxml.drawing.ShapeFormat;
import com.solvalio.ooxml.geometry.ShapeRequest;
import com.solvalio.shapes.ShapeBuilder;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;

import java.awt.Color;

/**
 * Format of a DrawingML shape read from its spPr element (XMLBeans form), with colours resolved
 * through the document theme. Accessors follow the convention of the other ShapeFormat readers:
 * getLineColor gives the shape's solid fill, getFillColor the colour of its line, isFlippedHorizontally and
 * isFlippedVertically the horizontal and vertical flip flags.
 */
public class ShapePropertiesFormat implements ShapeFormat {
	private CTShapeProperties properties;
	private ThemeResolver themeRes;

	public ShapePropertiesFormat(CTShapeProperties properties, ThemeResolver themeRes) {
		this.properties = properties;
		this.themeRes = themeRes;
	}

	@Override
	public Bounds getBounds() {
		// Without an xfrm there are no bounds, so callers must handle null.
		return properties.isSetXfrm() ? new ShapeTransform(properties.getXfrm()) : null;
	}

	@Override
	public ShapeBuilder getColorFilter() {
		// spPr carries no colour filter; only blip fills of pictures do.
		return null;
	}

	@Override
	public CustomShapeNode getFill() {
		return properties.isSetCustGeom() ? new CustomShape(properties.getCustGeom()) : null;
	}

	@Override
	public Color getLineColor() {
		// Only a solid fill gives a color; gradient and pattern fills give null.
		return properties.isSetSolidFill() ? Alignment.solidFillToColor(properties.getSolidFill(), themeRes) : null;
	}

	@Override
	public Color getFillColor() {
		// The line color is read through the same BasicLineStyle that getLineStyle builds.
		LineEnds line = getLineStyle();
		return line != null ? line.getColor() : null;
	}

	@Override
	public LineEnds getLineStyle() {
		return properties.isSetLn() ? new BasicLineStyle(properties.getLn(), themeRes) : null;
	}

	@Override
	public boolean isFlippedHorizontally() {
		// A shape without an xfrm is never flipped.
		return properties.isSetXfrm() && properties.getXfrm().getFlipH();
	}

	@Override
	public boolean isFlippedVertically() {
		return properties.isSetXfrm() && properties.getXfrm().getFlipV();
	}

	/**
	 * True when the shape has an explicit noFill.
	 */
	@Override
	public boolean isHidden() {
		// Only an explicit noFill counts; a shape with no fill element at all is not hidden.
		return properties.isSetNoFill();
	}

	@Override
	public ShapeRequest getTransform() {
		// Only a preset geometry gives a request; a custom geometry is reached through getFill.
		return properties.isSetPrstGeom() ? new PresetGeometryRequest(properties, themeRes) : null;
	}
}
