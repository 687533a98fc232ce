/*
 * Fills one horizontal cell border in its colour, drawing either a single bar or a double line
 * made of two thin bars. Each end of a bar is moved in or out by the spacing of the borders that
 * the grid reports at the joining corner, so that the line meets the crossing lines there. The
 * graphics colour is put back when painting finishes.
 */
package com.solvalio.ib.border;

import com.solvalio.bb.layout.BorderStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class HorizontalDoubleBorder extends LineSegment {
	public HorizontalDoubleBorder(Color color, float start, float width, float end, float length, int firstCol,
			int lastCol, int position, int rowSpan, CellBorderGrid grid) {
		// Arguments are forwarded with length placed before width and end, an order that differs
		// from this constructor's own parameter list.
		super(color, start, length, width, end, firstCol, lastCol, position, rowSpan, grid);
	}

	@Override
	public void paint(Graphics2D g2d) {
		// An index of 3 or a null colour means nothing is painted; an index of 2 means a double
		// line, and any other value means a single line.
		if (index == 3 || color == null)
			return;
		
		Color oldColor = g2d.getColor();
		g2d.setColor(color);
		
		if (index == 2) {
			// Double line
			double xStart = start;
			double xEnd = start + extent;
			// Both bars are thickness/3 tall and together cover end ± thickness/2; with thickness
			// 3, the top bar spans end - 1.5 to end - 0.5 and the bottom bar spans end + 0.5 to
			// end + 1.5.
			double yStart = this.end - (thickness / 2);

			double xStart2 = start;
			double xEnd2 = start + extent;
			double yStart2 = yStart + 2.0f * thickness / 3.0f;

			// First, need to check out the cell border grid to see what the
			// rules are for joining boxes
			float offset = 0;
			BorderStyle border = grid.getHorizontalBorder(firstIndex, lastIndex);
			
			if (border != null)
				offset = border.getSpacing();
			// The offset ends up as the larger spacing of the horizontal and vertical borders at
			// the left corner.
			BorderStyle border2 = grid.getVerticalBorder(firstIndex, lastIndex);
			if (border2 != null && border2.getSpacing() > offset)
				offset = border2.getSpacing();
			// For the left end of the top bar, a matching double horizontal border (style 2, same
			// thickness, spacing at least offset) pulls it in by thickness/6; otherwise a column
			// border at least as thick pulls it in by offset, and any other case extends it
			// outward by offset.
			BorderStyle border3 = grid.getColumnBorder(firstIndex, lastIndex);

			// Adjust the start of both lines where the border joins at the left
			if (border != null && border.getStyle() == 2 && border.getThickness() == thickness
					&& border.getSpacing() >= offset)
				xStart += (thickness / 6.0f);
			else if (border3 != null && (thickness <= border3.getThickness()))
				xStart += offset;
			else
				xStart -= offset;

			// The bottom bar follows the same rule, but is matched against the vertical border
			// instead of the horizontal one.
			if (border2 != null && border2.getStyle() == 2 && border2.getThickness() == thickness
					&& border2.getSpacing() >= offset)
				xStart2 += (thickness / 6.0f);
			else if (border3 != null && (thickness <= border3.getThickness()))
				xStart2 += offset;
			else
				xStart2 -= offset;

			// The right end is looked up at (firstIndex, styleIndex) and mirrors the left-end
			// rules, except that the row border must be strictly thicker to pull the end in.
			border = grid.getRowBorder(firstIndex, styleIndex);
			border2 = grid.getHorizontalBorder(firstIndex, styleIndex);
			border3 = grid.getVerticalBorder(firstIndex, styleIndex);

			offset = 0;
			if (border2 != null)
				offset = border2.getSpacing();
			if (border3 != null && border3.getSpacing() > offset)
				offset = border3.getSpacing();

			if (border2 != null && border2.getStyle() == 2 && border2.getThickness() == thickness && border2.getSpacing() >= offset)
				xEnd -= (thickness / 6.0f);
			else if (border != null && (thickness < border.getThickness()))
				xEnd -= offset;
			else
				xEnd += offset;

			if (border3 != null && border3.getStyle() == 2 && border3.getThickness() == thickness && border3.getSpacing() >= offset)
				xEnd2 -= (thickness / 6.0f);
			else if (border != null && (thickness < border.getThickness()))
				xEnd2 -= offset;
			else
				xEnd2 += offset;
			
			Rectangle2D top = new Rectangle2D.Double(xStart, yStart, xEnd - xStart, thickness / 3);
			Rectangle2D bottom = new Rectangle2D.Double(xStart2, yStart2, xEnd2 - xStart2, thickness / 3);
			
			// Joining both bars into one Area lets a single fill call draw the double line.
			Area top2 = new Area(top);
			top2.add(new Area(bottom));
			g2d.fill(top2);

		}
		else {
			// Single line
			double xStart = start;
			double xEnd = start + extent;
			double yStart = end;

			float offset = 0;
			BorderStyle border = grid.getHorizontalBorder(firstIndex, lastIndex);
			BorderStyle border2 = grid.getVerticalBorder(firstIndex, lastIndex);
			if (border != null || border2 != null) {
				if (border != null)
					offset = border.getSpacing();
				if (border2 != null && border2.getSpacing() > offset)
					offset = border2.getSpacing();
			}
			
			// A single line has no double-border case: a column border at least as thick pulls the
			// left end in by offset, and any other case extends it.
			BorderStyle titem = grid.getColumnBorder(firstIndex, lastIndex);
			if (titem != null && (thickness <= titem.getThickness()))
				xStart += offset;
			else
				xStart -= offset;

			offset = 0;
			BorderStyle border3 = grid.getHorizontalBorder(firstIndex, styleIndex);
			if (border3 != null)
				offset = border3.getSpacing();
			border3 = grid.getVerticalBorder(firstIndex, styleIndex);
			if (border3 != null && border3.getSpacing() > offset)
				offset = border3.getSpacing();
			border3 = grid.getRowBorder(firstIndex, styleIndex);
			if (border3 != null && (thickness < border3.getThickness()))
				xEnd -= offset;
			else
				xEnd += offset;

			// The bar is thickness tall and centred on end.
			Rectangle2D rect = new Rectangle2D.Double(xStart, yStart - thickness / 2, xEnd - xStart, thickness);
			g2d.fill(rect);
		}
		
		g2d.setColor(oldColor);
	}
}
