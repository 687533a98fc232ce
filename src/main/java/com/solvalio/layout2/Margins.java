/*
 * Mutable four-side margins plus the text wrap side, which defaults to both.
 */
package com.solvalio.layout2;

public class Margins {

	public float top;
	public float bottom;
	public float left;
	public float right;
	public LayoutElement.WrapSide sides = LayoutElement.WrapSide.BOTH_SIDES;

}
