package com.solvalio.presentation.render.model;

/**
 * Paragraph styles by level.
 * 
 */
public interface Slide {
	/**
	 * Returns a model of the attributes of a paragraph at a given level.
	 * @param level
	 * @return
	 */
	public ParagraphStyle getLevel(int level);
	
	/**
	 * Returns the style that is used when no level is given.
	 */
	public ParagraphStyle getDefaultProperties();
}
