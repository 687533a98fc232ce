/*
 * Supplies custom geometry: its size and offset, its own guides, adjustment values and paths, and
 * optional line-end arrows.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.drawing.LineEnds;

import java.util.List;

public interface ShapeParams {
	public float getOffsetX();
	public float getOffsetY();
	public float getWidth();
	public float getHeight();
	
	public List<ShapeGuide> getGuides();
	public List<ShapeGuide> getAdjustValues();
	public List<PathDef> getPaths();

	public LineEnds getLineEnds();

	public void setOffset(double x, double y);
	
}
