/*
 * Paints one vertical border segment at x, from a start y over length. It moves each end according
 * to the borders the grid reports where the segment starts and ends. Style 3 or a null colour
 * paints nothing. Style 2 paints two strips, each a third of the thickness wide; any other style
 * paints one full-thickness strip centred on x.
 */
package com.solvalio.ib.border;

import com.solvalio.bb.layout.BorderStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class DoubleBorderPainter extends StyledBorder {

	/**
	 * All values go unchanged to StyledBorder, and paint reads them back from the inherited
	 * fields.
	 */
	public DoubleBorderPainter(Color color, float startY, float x, float thickness,
			float height, int style, int c1, int c2, int r, CellBorderGrid gr) {
		super(color, startY, x, thickness, height, style, c1, c2, r, gr);
	}

	@Override
	public void paint(Graphics2D g) {
		// the style is kept in index; start holds x and end the start y (as in VerticalDoubleBorder)
		int style = index;
		float startY = end;
		float x = start;
		// style 3 draws nothing
		if (style == 3 || color == null) {
			return;
		}
		
		Color prevColor = g.getColor();
		
		g.setColor(color);
		
		// style 2 is drawn as two thin parallel strips
		if (style == 2) {
			// ox1 and oy1 are the start and end y. oy2 and oy1 bound the left strip; oy4 and oy3
			// bound the right strip. With thickness 3 the strips are 1 wide and sit at x-1.5 and
			// x+0.5, leaving a gap of 1.
			double ox1 = startY;
			double oy1 = startY + length;
			double ox2 = x - thickness / 2;
			double oy2 = ox1;
			double oy3 = oy1;
			double ox3 = x + thickness / 6;
			double oy4 = ox1; 

			// The grid is queried with startColumn first and row second. maxStartShift is the
			// larger spacing of the two borders found, or 0 when both are null.
			BorderStyle rowStartBorder = grid.getColumnBorder(startColumn, row);
			BorderStyle colStartBorder = grid.getRowBorder(startColumn, row);
			float maxStartShift = 0;
			if (rowStartBorder != null) {
				maxStartShift = rowStartBorder.getSpacing();
			}
			if (colStartBorder != null) {
				if (colStartBorder.getSpacing() > maxStartShift) {
					maxStartShift = colStartBorder.getSpacing();
				}
			}
			
			// If the column border is style 2 with equal thickness and the top spacing, the left
			// strip starts thickness/2 lower. A matching row border raises it by thickness/6
			// instead; otherwise it starts maxStartShift lower. With thickness 3 these shifts are
			// +1.5 and -0.5.
			if (rowStartBorder != null && rowStartBorder.getStyle() == 2 &&
				rowStartBorder.getThickness() == thickness && rowStartBorder.getSpacing() >= maxStartShift) {
				oy2 = oy2 + thickness / 2;
			} else if (colStartBorder != null && colStartBorder.getStyle() == 2 &&
				colStartBorder.getThickness() == thickness && colStartBorder.getSpacing() >= maxStartShift) {
				oy2 = oy2 - thickness / 6;
			} else {
				oy2 = oy2 + maxStartShift;
			}
			
			// The right strip tests the two borders in the opposite order, so when only one border
			// matches, the two strips shift in opposite directions.
			if (colStartBorder != null && colStartBorder.getStyle() == 2 &&
				colStartBorder.getThickness() == thickness && colStartBorder.getSpacing() >= maxStartShift) {
				oy4 = oy4 + thickness / 2;
			} else if (rowStartBorder != null && rowStartBorder.getStyle() == 2 &&
				rowStartBorder.getThickness() == thickness && rowStartBorder.getSpacing() >= maxStartShift) {
				oy4 = oy4 - thickness / 6;
			} else {
				oy4 = oy4 + maxStartShift;
			}
			
			// Same tests at the end, using endColumn, but applied to the end y with the signs
			// reversed.
			rowStartBorder = grid.getColumnBorder(endColumn, row);
			colStartBorder = grid.getRowBorder(endColumn, row);
			float maxEndShift = 0;
			if (rowStartBorder != null) {
				maxEndShift = rowStartBorder.getSpacing();
			}
			if (colStartBorder != null) {
				if (colStartBorder.getSpacing() > maxEndShift) {
					maxEndShift = colStartBorder.getSpacing();
				}
			}
			
			if (rowStartBorder != null && rowStartBorder.getStyle() == 2 &&
				rowStartBorder.getThickness() == thickness && rowStartBorder.getSpacing() >= maxEndShift) {
				oy1 = oy1 - thickness / 2;
			} else if (colStartBorder != null && colStartBorder.getStyle() == 2 &&
				colStartBorder.getThickness() == thickness && colStartBorder.getSpacing() >= maxEndShift) {
				oy1 = oy1 + thickness / 6;
			} else {
				oy1 = oy1 - maxEndShift;
			}
			
			if (colStartBorder != null && colStartBorder.getStyle() == 2 &&
				colStartBorder.getThickness() == thickness && colStartBorder.getSpacing() >= maxEndShift) {
				oy3 = oy3 - thickness / 2;
			} else if (rowStartBorder != null && rowStartBorder.getStyle() == 2 &&
				rowStartBorder.getThickness() == thickness && rowStartBorder.getSpacing() >= maxEndShift) {
				oy3 = oy3 + thickness / 6;
			} else {
				oy3 = oy3 - maxEndShift;
			}
			
			Rectangle2D.Double r1 = new Rectangle2D.Double(ox2, oy2, thickness / 3, oy1 - oy2);
			Rectangle2D.Double r2 = new Rectangle2D.Double(ox3, oy4, thickness / 3, oy3 - oy4);

			Area area = new Area(r1);
			area.add(new Area(r2));
			g.fill(area);
		} else {
			// The ends move inward by the larger spacing found at each end. Example: startY 10,
			// length 50 and shifts of 2 and 3 give a strip from y 12 to y 57.
			double y1 = startY;
			double y2 = startY + length;
			double x1 = x;
			
			BorderStyle rowStartBorder = grid.getColumnBorder(startColumn, row);
			BorderStyle colStartBorder = grid.getRowBorder(startColumn, row);
			float maxStartShift = 0;
			if (rowStartBorder != null || colStartBorder != null) {
				if (rowStartBorder != null) {
					maxStartShift = rowStartBorder.getSpacing();
				}
				if (colStartBorder != null) {
					if (colStartBorder.getSpacing() > maxStartShift) {
						maxStartShift = colStartBorder.getSpacing();
					}
				}
			}
			
			y1 = y1 + maxStartShift;
			
			rowStartBorder = grid.getColumnBorder(endColumn, row);
			colStartBorder = grid.getRowBorder(endColumn, row);
			float maxEndShift = 0;
			if (rowStartBorder != null || colStartBorder != null) {
				if (rowStartBorder != null) {
					maxEndShift = rowStartBorder.getSpacing();
				}
				if (colStartBorder != null) {
					if (colStartBorder.getSpacing() > maxEndShift) {
						maxEndShift = colStartBorder.getSpacing();
					}
				}
			}
			
			y2 = y2 - maxEndShift;
			
			Rectangle2D.Double r = new Rectangle2D.Double(x1 - thickness / 2, y1, thickness, y2 -  y1);
			g.fill(r);
		}
		
		// Restoring the colour keeps later drawing on this Graphics2D unaffected.
		g.setColor(prevColor);
	}
	
}
