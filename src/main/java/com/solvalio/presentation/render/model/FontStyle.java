/*
 * Groups the rendering cues a shape carries, namely positioning, fill, style group, content group
 * and appearance, into one accessor set with no logic of its own.
 */
package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.Appearance;
import com.solvalio.drawing.model.ContentGroup;
import com.solvalio.drawing.model.FillStyle;
import com.solvalio.drawing.model.Positioning;
import com.solvalio.drawing.model.StyleGroup;

/**
 * Declares cues for how to render a vector object.
 * 
 *
 */
public interface FontStyle {
	public Positioning getPositioning();

	public FillStyle getFill();

	public StyleGroup getStyleGroup();
	
	ContentGroup getContentGroup();
	
	Appearance getAppearance();
}
