package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.GeometryHolder;
import com.solvalio.drawing.model.PathGeometry;

import java.util.List;

/**
 * The transform (xfrm) of a shape or group properties element, read as a ShapeTransform.
 */
public class ShapeTransformSource implements GeometryHolder {
	private XmlElement properties;

	public ShapeTransformSource(XmlElement properties) {
		this.properties = properties;
	}

	/**
	 * Null when the element has no xfrm child; only the first one is read.
	 */
	@Override
	public PathGeometry getGeometry() {
		// Looked up in the DrawingML namespace; each call returns a new ShapeTransform.
		List<XmlElement> xfrm = properties.getChildren(DrawingNamespace.Drawing.getUri(), "xfrm");
		if (xfrm.isEmpty()) {
			return null;
		}
		return new ShapeTransform(xfrm.get(0));
	}
}
