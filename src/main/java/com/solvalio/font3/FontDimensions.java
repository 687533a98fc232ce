/*
 * Carries default width, ascent, descent, width table and index into constructors.
 */
package com.solvalio.font3;

public class FontDimensions {
	
	public int width = 1000;

	public int ascent = 880;

	public int descent = -1000;
	
	public WidthMap fontData;

	public int index = -1;
}
