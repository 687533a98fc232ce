package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.Named;

/**
 * Reads the relationship id of an embedded resource.
 * 
 *
 */
public class EmbedReference implements Named {
	private XmlElement element;

	public EmbedReference(XmlElement element) {
		this.element = element;
	}

	@Override
	public String getText() {
		// Reads the embed attribute in the relationships namespace.
		return element.getNamespacedText(
				DrawingNamespace.Relationships.getUri(),"embed");
	}
}
