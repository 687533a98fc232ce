/*
 * Shape element carrying image sources, a format, an int dash pattern and a list of image filters.
 */
package com.solvalio.ooxml.drawing;

import com.solvalio.layout.ImageSource;

import java.util.List;

public interface ShapeStyle extends ShapeElement {

	List<ImageSource> getImages();
	
	ShapeFormat getFormat();

	int[] getDashPattern();

	List<ImageFilter> getEffects();
}
