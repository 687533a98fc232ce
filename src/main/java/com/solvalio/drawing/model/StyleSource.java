/*
 * Bundles a fill spec, a drawable, a styled item and drawing resources.
 */
package com.solvalio.drawing.model;

import com.solvalio.ooxml.drawing3.DrawingResources;

public interface StyleSource {

	FillSpec getSpec();

	Drawable getDrawing();

	StyledItem getItem();

	DrawingResources getSource();
}
