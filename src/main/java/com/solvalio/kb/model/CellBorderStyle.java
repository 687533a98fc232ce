/*
 * Adapts a spreadsheet BorderInfo to the layout BorderStyle interface: getColor resolves the
 * border colour through the StyleProvider, and getThickness maps the style name to a stroke width.
 * The four create methods pass those two values, the constant getStyle value and the caller's
 * geometry, style, decorations and grid to the matching painter. Every getter recomputes from
 * borderSpec on each call. The only mutable state is the hidden flag, which clear sets and
 * isVisible returns.
 */
package com.solvalio.kb.model;

import com.solvalio.bb.layout.BorderStyle;
import com.solvalio.ib.border.BorderLine;
import com.solvalio.ib.border.CellBorderGrid;
import com.solvalio.ib.border.DoubleBorderPainter;
import com.solvalio.ib.border.HorizontalDoubleBorder;
import com.solvalio.ib.border.VerticalDoubleBorder;
import com.solvalio.sheet.StyleProvider;
import com.solvalio.ooxml.BorderInfo;
import com.solvalio.ooxml.Color2;
import com.solvalio.ooxml.ResolvedColor;

import java.awt.Color;

public class CellBorderStyle implements BorderStyle {
	
	private BorderInfo borderSpec;
	private StyleProvider docContext;
	private boolean hidden = false;
	
	public CellBorderStyle(BorderInfo borderSpec, StyleProvider docContext) {
		this.borderSpec = borderSpec;
		this.docContext = docContext;
	}

	@Override
	public Color getColor() {
		// A new ResolvedColor is built on each call, so the result follows the current docContext.
		// With no colour on the border the result is null.
		Color2 borderColor = borderSpec.getColor();
		if (borderColor != null) {
			ResolvedColor resolvedColor = new ResolvedColor(borderColor, docContext);
			return resolvedColor.getColor();
		}
		return null;
	}

	@Override
	public float getThickness() {
		// Widths: "medium" gives 1.75, "thick" gives 2.5, and null, "none" or any other name gives
		// 1.
		String style = borderSpec.getStyle();
		if (style != null) {
			if (style.equals("none")) {
				return 1;
			} else if (style.equals("medium")) {
				return 1.75f;
			} else if (style.equals("thick")) {
				return 2.5f;
			}
		}
		return 1;
	}

	@Override
	public float getSpacing() {
		return 0;
	}

	@Override
	public boolean isVisible() {
		return hidden;
	}

	@Override
	public boolean isDouble() {
		if (getColor() == null || getThickness() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public int getStyle() {
		return 1;
	}

	@Override
	public BorderLine createLine(float locX, float locY, float w, int style, int startDecoration, int endDecoration,
			CellBorderGrid borderGrid) {
		// BorderLine and HorizontalDoubleBorder take width and thickness before locY, while the
		// painter and vertical variants take locX and locY first, so each constructor needs its
		// own argument order.
		return new BorderLine(getColor(), locX, w, getThickness(), locY, getStyle(), style, startDecoration, endDecoration, borderGrid);
	}

	@Override
	public HorizontalDoubleBorder createHorizontalDoubleBorder(float locX, float locY, float w, int style, int startDecoration,
			int endDecoration, CellBorderGrid borderGrid) {
		return new HorizontalDoubleBorder(getColor(), locX, w, getThickness(), locY, getStyle(), style, startDecoration, endDecoration, borderGrid);

	}

	@Override
	public DoubleBorderPainter createDoubleBorderPainter(float locX, float locY, float w, int style, int startDecoration, int endDecoration,
			CellBorderGrid borderGrid) {
		return new DoubleBorderPainter(getColor(), locX, locY, w, getThickness(), getStyle(), style, startDecoration, endDecoration, borderGrid);
	}

	@Override
	public VerticalDoubleBorder createVerticalDoubleBorder(float locX, float locY, float h, int style, int startDecoration, int endDecoration,
			CellBorderGrid borderGrid) {
		return new VerticalDoubleBorder(getColor(), locX, locY, h, getThickness(), getStyle(), style, startDecoration, endDecoration, borderGrid);
	}

	@Override
	public void clear() {
		hidden = true;
	}

}
