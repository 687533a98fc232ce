package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.PlaceholderType;
import com.solvalio.drawing.model.StyledItem;

/**
 * Vector data which can be embedded in a slide.
 * 
 */
public interface ShapeData extends Shape2 {
	/**
	 * Returns the styled item attached to this shape.
	 */
	StyledItem getFrame();
	
	FontStyle getFontStyle();

	boolean isVisible();

	/**
	 * Returns the placeholder index; null when none is given.
	 */
	Integer getLevel();

	ColorResolver getColorResolver();

	/**
	 * Returns the placeholder type, or null when none is given.
	 */
	PlaceholderType getBorder();
	
}
