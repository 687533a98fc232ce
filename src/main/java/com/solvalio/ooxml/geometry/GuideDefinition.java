/*
 * Exposes a guide element's name and fmla attributes as strings; both attributes must be present,
 * since each is read with toString.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.xml.Attributes2;

public class GuideDefinition implements ShapeGuide {
	private Attributes2 node;

	public GuideDefinition(Attributes2 node) {
		this.node = node;
	}

	@Override
	public String getName() {
		return node.getAttribute("name").toString();
	}

	@Override
	public String getFormula() {
		return node.getAttribute("fmla").toString();
	}
}
