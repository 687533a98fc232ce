/*
 * Base element of the model tree: it accepts an ElementVisitor and reports visibility, level,
 * border, name resolver and presentation.
 */
package com.solvalio.drawing.model;

import com.solvalio.presentation.slide.Presentation;

public interface Element2 {
	
	void accept(ElementVisitor visitor);
	
	boolean isVisible();
	
	Integer getLevel();
	
	PlaceholderType getBorder();
	
	NameResolver getNameResolver();
	
	Presentation getContent();
}
