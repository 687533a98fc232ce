/*
 * Carries the row, column range and length that styled cell borders add to CellBorder; canMerge
 * returns false for any argument.
 */
package com.solvalio.ib.border;

import java.awt.Color;

public class StyledBorder extends CellBorder {
	protected int row;
	protected int startColumn;
	protected int endColumn;
	protected float length;

	protected StyledBorder(Color color, float y, float thickness, float length, float x, int pos, int row,
			int startColumn, int endColumn, CellBorderGrid cellBorderGrid) {
		super(color, y, thickness, x, pos, cellBorderGrid);
		this.row = row;
		this.startColumn = startColumn;
		this.endColumn = endColumn;
		this.length = length;
	}

	@Override
	public boolean canMerge(CellBorder b) {
		return false;
	}

}
