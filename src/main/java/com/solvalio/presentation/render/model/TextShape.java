package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.ShapeTransform;

/**
 * A shape with text on a slide.
 * 
 * 
 */
public interface TextShape extends Shape2 {
	FontStyle getFont();
	
	/**
	 * Returns the model of the text characters of the shape.
	 */
	TextBody getTextBody();
	
	/**
	 * Returns null when no index is given.
	 */
	Integer getIndex();
	
	ColorResolver getColors();
	
	/**
	 * Returns the paragraph styles that apply to this shape.
	 */
	Slide getSlide();

	boolean isVisible();
	
	/**
	 * Returns the transform that places the shape.
	 */
	ShapeTransform getDocument();
}
