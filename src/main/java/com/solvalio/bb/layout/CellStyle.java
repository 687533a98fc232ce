/*
 * Per-cell layout settings: width, four paddings, four side borders plus two diagonals, span,
 * merge, wrap and rotation flags, background, text direction and vertical alignment. Only the
 * width, the four side borders and the background declare OfficeException.
 */
package com.solvalio.bb.layout;

import com.solvalio.layout.StyledNode;
import com.solvalio.font2.Alignment;
import com.solvalio.office.OfficeException;

import java.awt.Color;

public interface CellStyle extends StyledNode
{
	/**
	 * The width and the four main borders may throw OfficeException while they are resolved.
	 */
	public float getCellWidth() throws OfficeException;
	public float getLeftPadding();
	public float getRightPadding();
	public float getTopPadding();
	public float getBottomPadding();
	public BorderStyle getCellLeftBorder() throws OfficeException;
	public BorderStyle getCellRightBorder() throws OfficeException;
	public BorderStyle getCellTopBorder() throws OfficeException;
	public BorderStyle getCellBottomBorder() throws OfficeException;
	public BorderStyle getDiagonalBorder();
	public BorderStyle getAntiDiagonalBorder();
	
	public int getSpan();
	public boolean isWrapped();
	public boolean isMerged();
	public boolean isRotated();
	/**
	 * Overrides the StyledNode getter and keeps OfficeException in its signature, so callers
	 * through either type must handle it.
	 */
	@Override
	public Color getBackgroundColor() throws OfficeException;
	public int getTextDirection();
	public Alignment.VerticalAlignment getVerticalAlignment();
}
