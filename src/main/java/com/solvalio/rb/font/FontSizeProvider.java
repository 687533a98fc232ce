package com.solvalio.rb.font;

/**
 * Supplies a font size on request through getFontSize.
 */
public interface FontSizeProvider {

	/**
	 * Return the font size to use.
	 */
	public float getFontSize();
	
}
