/*
 * Supplies a preset shape request: its size and offset, preset name, caller guides and optional
 * line-end arrows.
 */
package com.solvalio.ooxml.geometry;

import com.solvalio.ooxml.drawing.LineEnds;

import java.util.List;

public interface ShapeRequest {

	public float getOffsetX();
	public float getOffsetY();
	public float getWidth();
	public float getHeight();
	public String getPresetName();

	public List<ShapeGuide> getGuides();

	public LineEnds getLineEnds();
	
	public void setOffset(double x, double y);
}
