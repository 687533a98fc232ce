package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.ColorResolver;
import com.solvalio.drawing.model.ShapeTransform;
import com.solvalio.drawing.model.StyledItem;

/**
 * Vector data which can be embedded in a slide.
 * 
 */
public interface ShapeData extends Shape2 {
	/**
	 * Returns the styled item attached to this shape.
	 */
	StyledItem getStyledItem();
	
	FontStyle getFont();

	boolean isFlipped();

	/**
	 * Returns null when no rotation is given.
	 */
	Integer getRotation();

	ColorResolver getColors();

	/**
	 * Returns the transform that places this shape.
	 */
	ShapeTransform getTransform();
	
}
