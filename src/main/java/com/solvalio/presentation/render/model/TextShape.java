package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.PlaceholderType;

/**
 * A shape with text on a slide.
 * 
 * 
 */
public interface TextShape extends Shape2 {
	FontStyle getFontStyle();
	
	/**
	 * Returns the model of the text characters of the shape.
	 */
	TextBody getTextBody();
	
	/**
	 * Returns null when no index is given.
	 */
	Integer getLevel();
	
	ColorResolver getColorResolver();
	
	/**
	 * Returns the paragraph styles that apply to this shape.
	 */
	Slide getSlide();

	boolean isVisible();
	
	/**
	 * Returns the placeholder type, or null when none is given.
	 */
	PlaceholderType getPlaceholderType();
}
