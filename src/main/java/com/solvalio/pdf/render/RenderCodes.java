/*
 * Holds five integer codes, 0 through 4. The private constructor prevents instances.
 */
package com.solvalio.pdf.render;

/**
 * 
 * Constants for render codes.
 *
 */
public class RenderCodes {
	public static final int CODE_ZERO = 0;
	public static final int CODE_ONE = 1;
	public static final int CODE_TWO = 2;
	public static final int CODE_THREE = 3;
	public static final int CODE_FOUR = 4;
	
	private RenderCodes() {}
}
