/*
 * Describes one border's look, meaning color, thickness, spacing, visibility, single or double,
 * and a line style. It builds the drawing objects for that border against a CellBorderGrid: a
 * single BorderLine, or horizontal or vertical double-border pieces and a painter.
 */
package com.solvalio.bb.layout;

import com.solvalio.ib.border.BorderLine;
import com.solvalio.ib.border.CellBorderGrid;
import com.solvalio.ib.border.DoubleBorderPainter;
import com.solvalio.ib.border.HorizontalDoubleBorder;
import com.solvalio.ib.border.VerticalDoubleBorder;

import java.awt.Color;

public interface BorderStyle {
    /**
     * The three style codes start at 1, so a getStyle result of 0 matches none of them.
     */
    int STYLE_SOLID = 1;
    int STYLE_DASHED = 2;
    int STYLE_DOTTED = 3;

	public Color getColor();

	public float getThickness();

	public float getSpacing();
	
	public boolean isVisible();

	public boolean isDouble();

	public int getStyle();

	public BorderLine createLine(float x1, float y1, float x2, int x3, int y3, int y4, CellBorderGrid bordersGrid);

	/**
	 * The three double-border factories share one argument order: left and top position, a length,
	 * then grid column start, column span and row index, and the grid itself.
	 */
	public HorizontalDoubleBorder createHorizontalDoubleBorder(float left, float top, float width, int columnStart,
															   int columnSpan, int rowIndex, CellBorderGrid bordersGrid);

	public DoubleBorderPainter createDoubleBorderPainter(float left, float top, float height, int columnStart,
														 int columnSpan, int rowIndex, CellBorderGrid bordersGrid);

	public VerticalDoubleBorder createVerticalDoubleBorder(float left, float top, float heigth, int columnStart,
														   int columnSpan, int rowIndex, CellBorderGrid bordersGrid);

	public void clear();

}
