package com.solvalio.presentation.render.model;

import java.util.List;

/**
 * A paragraph of text, which can be positioned on a slide.
 *
 */
public interface Paragraph2 {
	/**
	 * Returns the style information of a paragraph.
	 */
	public ParagraphStyle getParagraphStyle();
	
	/** 
	 * Returns the runs within a paragraph.
	 */
	List<Object> getItems();

}
