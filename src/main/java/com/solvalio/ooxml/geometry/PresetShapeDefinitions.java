package com.solvalio.ooxml.geometry;

/**
 * The preset shape definitions, looked up by preset name.
 */
public interface PresetShapeDefinitions {

	/**
	 * The geometry of the named preset, or null when the name is unknown.
	 */
	ShapeGeometry getDefinition(String name);
}
