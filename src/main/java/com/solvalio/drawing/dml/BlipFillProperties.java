/*
 * Adapts a picture-fill XML element to StyledItem. getDash wraps the element's first DrawingML
 * srcRect child in an InsetsReader, and getNamed wraps its first blip child in an EmbedReference.
 * Each call looks the child up again and returns null when it is absent.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.DashPattern;
import com.solvalio.drawing.model.Named;
import com.solvalio.drawing.model.StyledItem;

import java.util.List;

public class BlipFillProperties implements StyledItem {

	private XmlElement shape;

	public BlipFillProperties(XmlElement shape) {
		this.shape = shape;
	}

	@Override
	public DashPattern getDash() {
		List list = shape.getChildren(DrawingNamespace.Drawing.getUri(), "srcRect");
		if (list.isEmpty()) {
			return null;
		}
		return new InsetsReader((XmlElement) list.get(0));
	}

	@Override
	public Named getNamed() {
		List list = shape.getChildren(DrawingNamespace.Drawing.getUri(), "blip");
		if (list.isEmpty()) {
			return null;
		}
		return new EmbedReference((XmlElement) list.get(0));
	}
}
