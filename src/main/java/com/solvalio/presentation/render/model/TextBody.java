package com.solvalio.presentation.render.model;

import com.solvalio.drawing.model.Placement;

import java.util.List;

/**
 * Text to be rendered on a slide or in a graphic object.
 *
 */
public interface TextBody {
	/**
	 * Returns where the body text is placed.
	 */
	public Placement getPlacement();
	
	/**
	 * Returns the text paragraphs comprising this body text.
	 */
	public List<Paragraph2> getParagraphs();
	
	/**
	 * Returns the paragraph styles by level that apply to this body.
	 */
	Slide getStyles();
}
