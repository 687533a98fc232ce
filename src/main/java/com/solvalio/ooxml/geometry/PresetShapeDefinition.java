/*
 * Wraps one preset shape's XML element, whose element name serves as the preset name. Guides come
 * from gd children of gdLst, adjustment defaults from gd children of avLst, and paths from path
 * children of each pathLst child. A missing list yields an empty list, and children with other
 * names are skipped. Each call builds fresh wrapper objects over the same nodes.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.xml.Attributes2;

import java.util.ArrayList;
import java.util.List;

public class PresetShapeDefinition implements ShapeGeometry {
	private Attributes2 node;

	public PresetShapeDefinition(Attributes2 node) {
		this.node = node;
	}
	
	@Override
	public String getName() {
		return node.getName();
	}

	@Override
	public List<ShapeGuide> getGuides() {
		List<ShapeGuide> list = new ArrayList<ShapeGuide>();
		Attributes2 gnode = node.getChild("gdLst");
		if (gnode == null) {
			return list;
		}

		List<Attributes2> nodes = gnode.getChildren();
		for (Attributes2 child : nodes) {
			if (child.getName().equals("gd")) {
				list.add(new GuideDefinition(child));
			}
		}
		return list;
	}

	@Override
	public List<ShapeGuide> getAdjustments() {
		List<ShapeGuide> list = new ArrayList<ShapeGuide>();
		Attributes2 gnode = node.getChild("avLst");
		if (gnode == null) {
			return list;
		}

		List<Attributes2> nodes = gnode.getChildren();
		for (Attributes2 child : nodes) {
			if (child.getName().equals("gd")) {
				list.add(new GuideDefinition(child));
			}
		}
		return list;
	}

	@Override
	public List<PathDef> getPaths() {
		List<PathDef> list = new ArrayList<PathDef>();
		List<Attributes2> nodes = node.getChildren();
		for (Attributes2 child : nodes) {
			// If there are several pathLst elements, their paths are concatenated in document
			// order.
			if ("pathLst".equals(child.getName())) {
				List<Attributes2> paths = child.getChildren();
				for (Attributes2 pathNode : paths) {
					if ("path".equals(pathNode.getName())) {
						list.add(new PathDefinition(pathNode));
					}
				}
			}
		}
		return list;
	}

}
