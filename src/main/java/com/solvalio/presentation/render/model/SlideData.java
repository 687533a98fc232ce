package com.solvalio.presentation.render.model;

import java.util.List;

/**
 * A model of one part of a PPTX presentation.
 * 
 *
 */
public interface SlideData {
	/**
	 * Returns the identifiers of the slides, in the order the list holds them.
	 */
	public List<String> getSlideIds();
	
	/**
	 * Returns the size of the slides.
	 */
	public ShapeSize getSlideSize();
	
	/**
	 * Returns the paragraph styles used as defaults.
	 */
	Slide getDefaultStyles();
}
