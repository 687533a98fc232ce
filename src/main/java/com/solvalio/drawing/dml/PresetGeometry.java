package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.ContentGroup;
import com.solvalio.ooxml.geometry.GuideDefinition;
import com.solvalio.ooxml.geometry.ShapeGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a preset geometry element: its prst name and the adjust-value guides in its avLst.
 */
public class PresetGeometry implements ContentGroup {
	private XmlElement element;

	/**
	 * Create a preset geometry
	 */
	public PresetGeometry(XmlElement geometry) {
		this.element = geometry;
	}

	@Override
	public List<ShapeGuide> getGroups() {
		// Only the first avLst is read, and its gd children are wrapped in order. Without an avLst
		// the list is empty, never null.
		List<ShapeGuide> guides = new ArrayList<ShapeGuide>();
	
		List<XmlElement> avLst = element.getChildren(DrawingNamespace.Drawing.getUri(), "avLst");
		if (!avLst.isEmpty()) {
			List<XmlElement> gds = avLst.get(0).getChildren(DrawingNamespace.Drawing.getUri(), "gd");
			for (XmlElement gdElement : gds) {
				GuideDefinition def = new GuideDefinition(gdElement.getElement());
				guides.add(def);
			}
		}
		
		return guides;
	}

	@Override
	public String getTitle() {
		// Returns the preset name as written, with no check against the known presets.
		return element.getAttribute("prst");
	}

}
