/*
 * Fills one vertical cell border as a single bar or as two thin bars. Each end is moved using the
 * column and row borders that the grid reports at the top and bottom corners. The graphics colour
 * is restored after painting.
 */
package com.solvalio.ib.border;

import com.solvalio.bb.layout.BorderStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class VerticalDoubleBorder extends StyledBorder {

	public VerticalDoubleBorder(Color color, float x, float y, float z, float w, int pos, int row, int startCol,
			int endCol, CellBorderGrid grid) {
		// Forwards x, y, z and w into StyledBorder's y, thickness, length and x slots, in that
		// order.
		super(color, x, y, z, w, pos, row, startCol, endCol, grid);
	}

	@Override
	public void paint(Graphics2D g2d) {
		// An index of 3 or a null colour draws nothing; an index of 2 draws a double line, and any
		// other value draws a single bar.
		if (index == 3 || color == null)
			return;
		
		Color oldColor = g2d.getColor();
		g2d.setColor(color);
		
		if (index == 2) {
			// Double line
			double top = end;
			double bottom = end + length;
			
			double left = start - thickness / 2;
			double minY = top;
			double maxY = bottom;
			
			// Each bar is thickness/3 wide, so with thickness 3 and start 10 the bars cover
			// 8.5–9.5 and 10.5–11.5, which spans start ± thickness/2.
			double right = start + thickness / 6;
			double minY2 = top;
			double maxY2 = bottom;

			// The top corner is looked up at startColumn and the bottom corner at endColumn, both
			// in this border's row.
			BorderStyle rightTop = grid.getColumnBorder(startColumn, row);
			BorderStyle rightBottom = grid.getRowBorder(startColumn, row);
			
			float corner;
			if (rightTop == null && rightBottom == null) {
				corner = 0;
			}
			else {
				corner = 0;
				if (rightTop != null)
					corner = rightTop.getSpacing();
				if (rightBottom != null && rightBottom.getSpacing() > corner)
					corner = rightBottom.getSpacing();
	
				// For the left bar's top, a matching double column border (style 2, same
				// thickness, spacing at least corner) moves it down by thickness/2, and a matching
				// double row border raises it by thickness/6; otherwise it moves down by corner.
				if (rightTop != null && rightTop.getStyle() == 2
						&& rightTop.getThickness() == thickness && rightTop.getSpacing() >= corner) {
					minY += (thickness / 2.0f);
				}
				else if (rightBottom != null && rightBottom.getStyle() == 2
						&& rightBottom.getThickness() == thickness && rightBottom.getSpacing() >= corner) {
					minY -= (thickness / 6.0f);
				}
				else
					minY += corner;

				// The right bar checks the row border first and the column border second, the
				// reverse of the left bar's order.
				if (rightBottom != null && rightBottom.getStyle() == 2
						&& rightBottom.getThickness() == thickness && rightBottom.getSpacing() >= corner) {
					minY2 += (thickness / 2.0f);
				}
				else if (rightTop != null && rightTop.getStyle() == 2
						&& rightTop.getThickness() == thickness && rightTop.getSpacing() >= corner) {
					minY2 -= (thickness / 6.0f);
				}
				else
					minY2 += corner;

			}
			
			rightTop = grid.getColumnBorder(endColumn, row);
			rightBottom = grid.getRowBorder(endColumn, row);
			
			if (rightTop == null && rightBottom == null) {
				corner = 0;
			}
			else {
				corner = 0;
				if (rightTop != null)
					corner = rightTop.getSpacing();
				if (rightBottom != null && rightBottom.getSpacing() > corner)
					corner = rightBottom.getSpacing();
	
				// The bottom end mirrors the top: each shift is applied in the opposite direction
				// to maxY and maxY2.
				if (rightTop != null && rightTop.getStyle() == 2
						&& rightTop.getThickness() == thickness && rightTop.getSpacing() >= corner) {
					maxY -= (thickness / 2.0f);
				}
				else if (rightBottom != null && rightBottom.getStyle() == 2
						&& rightBottom.getThickness() == thickness && rightBottom.getSpacing() >= corner) {
					maxY += (thickness / 6.0f);
				}
				else
					maxY -= corner;

				if (rightBottom != null && rightBottom.getStyle() == 2
						&& rightBottom.getThickness() == thickness && rightBottom.getSpacing() >= corner) {
					maxY2 -= (thickness / 2.0f);
				}
				else if (rightTop != null && rightTop.getStyle() == 2
						&& rightTop.getThickness() == thickness && rightTop.getSpacing() >= corner) {
					maxY2 += (thickness / 6.0f);
				}
				else
					maxY2 -= corner;

			}

			Rectangle2D left1 = new Rectangle2D.Double(left, minY, thickness / 3, maxY - minY);
			Rectangle2D left2 = new Rectangle2D.Double(right, minY2, thickness / 3, maxY2 - minY2);
			
			// Joining both bars into one Area lets one fill call draw the double line.
			Area left1Area = new Area(left1);
			left1Area.add(new Area(left2));
			
			g2d.fill(left1Area);
		}
		else {
			// Single line
			double top = end;
			double bottom = end + length;
			double left = start;

			BorderStyle rightTop = grid.getColumnBorder(startColumn, row);
			BorderStyle rightBottom = grid.getRowBorder(startColumn, row);
			
			float corner;
			if (rightTop == null && rightBottom == null) {
				corner = 0;
			}
			else {
				corner = 0;
				if (rightTop != null)
					corner = rightTop.getSpacing();
				if (rightBottom != null && rightBottom.getSpacing() > corner)
					corner = rightBottom.getSpacing();
	
				// The top is lowered by the larger spacing of the two corner borders, and stays
				// where it is when neither border exists.
				top += corner;
			}
			
			rightTop = grid.getColumnBorder(endColumn, row);
			rightBottom = grid.getRowBorder(endColumn, row);
			
			if (rightTop == null && rightBottom == null) {
				corner = 0;
			}
			else {
				corner = 0;
				if (rightTop != null)
					corner = rightTop.getSpacing();
				if (rightBottom != null && rightBottom.getSpacing() > corner)
					corner = rightBottom.getSpacing();
	
				bottom -= corner;
			}
			
			// The bar is thickness wide, centred on start, and runs from the adjusted top to the
			// adjusted bottom.
			g2d.fill(new Rectangle2D.Double(left - thickness / 2, top, thickness, bottom - top));
		}
		
		g2d.setColor(oldColor);
	}

}
