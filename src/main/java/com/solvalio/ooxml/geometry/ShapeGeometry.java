/*
 * A named shape definition that supplies its guides, adjustments and paths.
 */
package com.solvalio.ooxml.geometry;

import java.util.List;

public interface ShapeGeometry {

	String getName();

	List<ShapeGuide> getGuides();

	List<ShapeGuide> getAdjustments();

	List<PathDef> getPaths();

}
