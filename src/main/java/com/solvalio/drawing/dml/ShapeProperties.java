package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.Appearance;
import com.solvalio.drawing.model.ContentGroup;
import com.solvalio.drawing.model.FillStyle;
import com.solvalio.drawing.model.Positioning;
import com.solvalio.drawing.model.StyleGroup;
import com.solvalio.presentation.render.model.FontStyle;

import java.util.List;

/**
 * The shape properties (spPr) of a shape: its transform, outline, geometry and fill. Each getter
 * returns null when the matching child element is absent.
 */
public class ShapeProperties implements FontStyle {
	private XmlElement properties;

	public ShapeProperties(XmlElement properties) {
		this.properties = properties;
	}

	private XmlElement child(String localName) {
		// Children are looked up in the DrawingML (a:) namespace, not in p:, and only the first
		// match is used.
		List<XmlElement> children = properties.getChildren(DrawingNamespace.Drawing.getUri(), localName);
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * The xfrm element.
	 */
	@Override
	public Positioning getPositioning() {
		XmlElement xfrm = child("xfrm");
		return xfrm != null ? new ShapeXfrm(xfrm) : null;
	}

	/**
	 * The outline (ln element).
	 */
	@Override
	public FillStyle getFill() {
		// Despite the getter name, this is the outline; the shape's own fill comes from
		// getAppearance.
		XmlElement ln = child("ln");
		return ln != null ? new ShapeLine(ln) : null;
	}

	/**
	 * The custom geometry (custGeom element).
	 */
	@Override
	public StyleGroup getStyleGroup() {
		XmlElement custGeom = child("custGeom");
		// custGeom and prstGeom are read independently; each is null when absent.
		return custGeom != null ? new GeometryGuides(custGeom) : null;
	}

	/**
	 * The preset geometry (prstGeom element).
	 */
	@Override
	public ContentGroup getContentGroup() {
		XmlElement prstGeom = child("prstGeom");
		return prstGeom != null ? new PresetGeometry(prstGeom) : null;
	}

	/**
	 * The fill of the shape: noFill, solidFill or gradFill, read the same way as the fill of an
	 * outline.
	 */
	@Override
	public Appearance getAppearance() {
		// spPr is wrapped as if it were an ln element, so ShapeLine reads spPr's own noFill,
		// solidFill or gradFill child.
		return new ShapeLine(properties).getOutline();
	}
}
