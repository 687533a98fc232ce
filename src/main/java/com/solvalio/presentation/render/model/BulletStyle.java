package com.solvalio.presentation.render.model;

/**
 * Provides drawing attributes of an element.
 *
 */
public interface BulletStyle {
	/**
	 * Returns the horizontal shift applied to the text.
	 */
	float getWidth();
	
	/**
	 * Returns the bullet type as an integer code.
	 */
	int getLineType();
	
	Marker getFill();
}
