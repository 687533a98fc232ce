package com.solvalio.pdf.content.operator;

import java.awt.geom.GeneralPath;

public class ClipWindingRule extends PathPaintMode {
	/**
	 * Shared instances for the two clip operators, "W" for non-zero winding and "W*" for even-odd.
	 */
	public static final ClipWindingRule nonZero = new ClipWindingRule("W", GeneralPath.WIND_NON_ZERO); //$NON-NLS-1$
	public static final ClipWindingRule evenOdd = new ClipWindingRule("W*", GeneralPath.WIND_EVEN_ODD); //$NON-NLS-1$
	
	
	
	/**
	 * Initializes a paint mode using the operator name specified and 
	 * the type of shape rendering specified.
	 * 
	 * @param operator operator name
	 * @param windingRule GeneralPath.WIND_NON_ZERO or GeneralPath.WIND_EVEN_ODD
	 */
	public ClipWindingRule(String operator, int windingRule) {
		// Sets only the clip flag of the paint mode, so these operators neither stroke nor fill;
		// the winding rule decides which points fall inside the clip.
		super(operator, false, false, true, windingRule);
	}

}
