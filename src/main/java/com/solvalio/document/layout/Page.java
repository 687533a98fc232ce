/*
 * Page layout node: its size, its ordered child elements, the slide it comes from and its style
 * source.
 */
package com.solvalio.document.layout;

import com.solvalio.drawing.model.StyleSource;
import com.solvalio.presentation.slide.Slide;

import java.awt.Dimension;
import java.util.List;

public interface Page extends LayoutElement {

	public Dimension getSize();

	public List<LayoutElement> getElements();

	public Slide getPageModel();

	public StyleSource getProperties();
	
}
