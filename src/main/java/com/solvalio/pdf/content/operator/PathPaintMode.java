/*
 * Fixed table of path-painting operators, each pairing its keyword with whether it strokes, fills
 * and closes the path, and with its winding rule. PathPaintOperator picks one of these constants
 * from its flags and writes its keyword after the path.
 */
package com.solvalio.pdf.content.operator;

public class PathPaintMode {
	public final String operator;

	public final boolean stroke;
	public final boolean fill;
	public final boolean closePath;
	// 0 = even-odd, 1 = non-zero
	public final int    windingRule;

	public final static PathPaintMode STROKE 									= new PathPaintMode("S", 	true, 	false, 	false, 	1);
	public final static PathPaintMode CLOSE_AND_STROKE 							= new PathPaintMode("s", 	true, 	false, 	true, 	1);
	/**
	 * "F" has the same flags as "f", so both fill with the non-zero rule.
	 */
	public final static PathPaintMode FILL 										= new PathPaintMode("F", 	false, 	true, 	true, 	1);
	public final static PathPaintMode FILL_NON_ZERO 							= new PathPaintMode("f", 	false, 	true, 	true, 	1);
	public final static PathPaintMode FILL_EVEN_ODD 							= new PathPaintMode("f*", 	false, 	true, 	true, 	0);
	public final static PathPaintMode FILL_AND_STROKE 							= new PathPaintMode("B", 	true, 	true, 	false, 	1);
	public final static PathPaintMode FILL_AND_STROKE_EVEN_ODD 					= new PathPaintMode("B*", 	true, 	true, 	false, 	0);
	public final static PathPaintMode CLOSE_FILL_AND_STROKE 					= new PathPaintMode("b", 	true, 	true, 	true, 	1);
	public final static PathPaintMode CLOSE_FILL_AND_STROKE_EVEN_ODD 			= new PathPaintMode("b*", 	true, 	true, 	true, 	0);
	/**
	 * Ends the path with "n" without painting; its winding rule has no effect.
	 */
	public final static PathPaintMode NO_PAINT 									= new PathPaintMode("n", 	false, 	false, 	false, 	1);

	public PathPaintMode(String operator, boolean stroke, boolean fill, boolean closePath, int windingRule) {
		this.operator = operator;
		this.stroke = stroke;
		this.fill = fill;
		this.closePath = closePath;
		this.windingRule = windingRule;
	}
}
