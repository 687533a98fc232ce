/*
 * Turns a WordprocessingML border element into a BorderStyle whose colour, visibility, double
 * flag, style code and width in points are fixed at construction. The create methods pass those
 * stored values, along with the caller's coordinates, edge flags and grid, to the border-line
 * classes. The no-argument constructor gives an invisible, single, zero-width black border with
 * style code 1.
 */
package com.solvalio.bb.table.model;

import com.solvalio.font2.Alignment;
import com.solvalio.ib.border.BorderLine;
import com.solvalio.ib.border.CellBorderGrid;
import com.solvalio.ib.border.DoubleBorderPainter;
import com.solvalio.ib.border.HorizontalDoubleBorder;
import com.solvalio.ib.border.VerticalDoubleBorder;
import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.bb.runstyles.RunColorHolder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;

import java.awt.Color;
import java.math.BigInteger;

public class TableBorder implements BorderStyle {
	private boolean doubleLine;
	private boolean visible;
	private float width;
	private int styleCode = 1;
	private Color color;
	
	public TableBorder(CTBorder ctBorder) {
		if (ctBorder == null)
			throw new IllegalArgumentException("CTBorder can not be null");
		
		if (ctBorder.isSetColor()) {
			RunColorHolder holder = Alignment.parseHexColor(ctBorder.xgetColor());
			if (holder != null)
				this.color = holder.getColor();
		}
		
		// Black is used when no colour is set or the hex value gives no holder.
		if (this.color == null) {
			this.color = Color.black;
		}
		
		// Only value 1 sets visible; 2 sets the double flag, 5 sets style code 2, and any other
		// value keeps the defaults.
		switch(ctBorder.getVal().intValue()) {
		case 1:
			this.visible = true;
			break;
		case 2:
			this.doubleLine = true;
			break;
		case 5:
			styleCode = 2;
			break;
		default:
			this.visible = false;
			break;
		}
		
		// For example, sz 12 gives 1.5 points; a missing sz, or one with no value, gives a quarter
		// point.
		if (ctBorder.isSetSz()) {
			BigInteger size = ctBorder.getSz();
			if (size != null) {
				// 8 parts per point
				this.width = size.intValue() / 8.0f;
			} else {
				this.width = 0.25f;
			}
		} else {
			this.width = 0.25f;
		}
		
		// Style code 2 triples the finished width, so sz 4 becomes 0.5 × 3 = 1.5 points.
		if (styleCode == 2) {
			width = width * 3;
		}
	}
	
	public TableBorder() {
		color = Color.black;
	}
	
	@Override public Color getColor() {
		return color;
	}

	@Override public boolean isVisible() {
		return visible;
	}

	@Override public float getThickness() {
		return width;
	}

	@Override public boolean isDouble() {
		return doubleLine;
	}
	
	@Override public float getSpacing() {
		return getThickness() / 2;
	}
	
	@Override public int getStyle() {
		return styleCode;
	}

	@Override public BorderLine createLine(float left, float right, float edge, int isLeftLine, int isTopLine, int isRightLine, CellBorderGrid grid) {
		return new BorderLine(color, left, edge, width, right, styleCode, isLeftLine, isTopLine, isRightLine, grid);
	}

	@Override public HorizontalDoubleBorder createHorizontalDoubleBorder(float left, float right, float edge, int isLeftLine, int isTopLine, int isRightLine, CellBorderGrid grid) {
		return new HorizontalDoubleBorder(color, left, edge, width, right, styleCode, isLeftLine, isTopLine, isRightLine, grid);
	}

	@Override public DoubleBorderPainter createDoubleBorderPainter(float left, float right, float edge, int isLeftLine, int isTopLine, int isRightLine, CellBorderGrid grid) {
		// The argument order differs here: left, right, edge, width, whereas BorderLine and
		// HorizontalDoubleBorder take left, edge, width, right.
		return new DoubleBorderPainter(color, left, right, edge, width, styleCode, isLeftLine, isTopLine, isRightLine, grid);
	}

	@Override public VerticalDoubleBorder createVerticalDoubleBorder(float top, float bottom, float edge, int isLeftLine, int isTopLine, int isRightLine, CellBorderGrid grid) {
		return new VerticalDoubleBorder(color, top, bottom, edge, width, styleCode, isLeftLine, isTopLine, isRightLine, grid);
	}

	@Override public void clear() {
		// Only visibility changes; colour, width and style stay as they were built.
		visible = true;
	}

}
