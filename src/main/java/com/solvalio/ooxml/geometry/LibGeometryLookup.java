/*
 * Finds preset shape definitions by name as child elements of a source attribute tree. A found
 * child is wrapped in a PresetShapeDefinition, and a missing one gives null.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.xml.Attributes2;

public class LibGeometryLookup implements PresetShapeDefinitions {
	private Attributes2 source;

	public LibGeometryLookup(Attributes2 source) {
		this.source = source;
	}

	@Override
	public ShapeGeometry getDefinition(String name) {
		Attributes2 lookup = source.getChild(name);
		if(lookup != null) {
			return new PresetShapeDefinition(lookup);
		}
		
		return null;
	}

}
