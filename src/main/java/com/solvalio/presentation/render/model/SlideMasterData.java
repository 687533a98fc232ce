package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.NameResolver;
import com.solvalio.drawing.model.StyleSource;
import com.solvalio.ooxml.drawing3.DrawingResources;

import java.util.List;

/**
 * Describes a part in the PPTX model which gives a template to the 
 * rendered appearance and content of a slide.
 * 
 *
 */
public interface SlideMasterData {
	/**
	 * Returns the vector shapes associated with this part.
	 * @return
	 */
	public List<Shape2> getShapes();
	
	/**
	 * Return the title styles associated with this part.
	 * @return
	 */
	public Slide getTitleStyles();

	/**
	 * Return the body styles associated with this part.
	 * @return
	 */
	public Slide getBodyStyles();

	/**
	 * Return the other styles associated with this part.
	 * @return
	 */
	public Slide getOtherStyles();
	
	/**
	 * Returns a map of palette colors used by this part.
	 * @return
	 */
	public NameResolver getColorMap();
	
	/**
	 * Returns the background specified for this part.
	 * 
	 * @param pack
	 * @return
	 */
	public StyleSource getBackground(DrawingResources pack);
}
