/*
 * Line spacing as a value with minimum, precision, unit and an AUTO, AT_LEAST or EXACT rule, with
 * sameAs for comparing two settings.
 */
package com.solvalio.bb.text;

import com.solvalio.bb.docx.FrameProperties;

public interface LineSpacing {

	public float getValue();
	public float getMinimum();

	public int getPrecision();
	public FrameProperties getUnit();

	public LineSpacingRule getRule();
	public enum LineSpacingRule {
		AUTO,
		AT_LEAST,
		EXACT
	}
	public boolean sameAs(LineSpacing right);
	
}
