package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.StyleGroup;
import com.solvalio.ooxml.geometry.GuideDefinition;
import com.solvalio.ooxml.geometry.PathDef;
import com.solvalio.ooxml.geometry.PresetShapeDefinition;
import com.solvalio.ooxml.geometry.ShapeGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes a custom geometry element's guide list and paths.
 */
public class GeometryGuides implements StyleGroup {
	private XmlElement element;

	/**
	 * Create a geometry definition from an element
	 * 
	 * @param part
	 *            The geometry element
	 */
	public GeometryGuides(XmlElement part) {
		this.element = part;
	}

	/**
	 * Get the guides listed under gdLst
	 * 
	 * @return A list of guides for the shape
	 */
	@Override
	public List<ShapeGuide> getFrames() {
		// A new list is built on every call. It is empty when there is no gdLst.
		List<ShapeGuide> guides = new ArrayList<ShapeGuide>();

		// Only the first gdLst is read. Within it, each gd child becomes one guide definition, in
		// document order.
		List<XmlElement> avLst = element.getChildren(DrawingNamespace.Drawing.getUri(), "gdLst");
		if (!avLst.isEmpty()) {
			List<XmlElement> gds = avLst.get(0).getChildren(DrawingNamespace.Drawing.getUri(), "gd");
			for (XmlElement gdElement : gds) {
				GuideDefinition def = new GuideDefinition(gdElement.getElement());
				guides.add(def);
			}
		}

		return guides;
	}

	
	/**
	 * Get the paths for the shape
	 * 
	 * @return A list of paths to draw the shape
	 */
	@Override
	public List<PathDef> getRuns() {
		// The path parsing is delegated to PresetShapeDefinition, which is built from the same
		// underlying element.
		PresetShapeDefinition presetDef = new PresetShapeDefinition(element.getElement());
		return presetDef.getPaths();
	}
}
