/*
 * Returned as the rows of a BlockStyle; holds a level, a line rule with a value that may throw
 * OfficeException, and CellStyle children.
 */
package com.solvalio.bb.layout;

import com.solvalio.office.OfficeException;

import java.util.List;

public interface LineSpacingStyle
{
	public int getLevel();
	public LineRule getRule();
	public enum LineRule {
		AUTO,
		AT_LEAST,
		EXACT
	}
	public List<? extends CellStyle> getChildren();
	public float getLineValue() throws OfficeException;
	public boolean isAuto();
	public boolean isExact();
	public boolean isAtLeast();
}
