/*
 * Paints one horizontal cell border as a filled bar, or as two thin bars for a double style, and
 * moves each end in or out using the borders the grid reports at the two crossings. The near
 * crossing is looked up with (firstIndex, lastIndex) and the far one with (firstIndex,
 * styleIndex), so a merged run takes its far crossing from the last segment it absorbed.
 */
package com.solvalio.ib.border;

import com.solvalio.bb.layout.BorderStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class BorderLine extends LineSegment {
	public BorderLine(Color c, float ps, float off, float l, float w, int s, int f, int t, int j, CellBorderGrid g) {
		super(c, ps, w, off, l, s, f, t, j, g);
	}

	@Override
	public boolean canMerge(CellBorder b) {
		// Only another BorderLine qualifies, so a different LineSegment subclass is never absorbed
		// even when it touches and matches; when the shared check returns true it has already
		// lengthened this line.
		return (!(b instanceof BorderLine) ? false : super.canMerge(b));
	}

	@Override
	public void paint(Graphics2D g) {
		// Style index 3 and a missing colour draw nothing, and the graphics colour is left
		// untouched.
		if (index == 3 || color == null)
			return;

		// The caller's colour is restored at the end so this border does not recolour whatever is
		// drawn next.
		Color saved = g.getColor();
		g.setColor(color);
		if (index == 2) {
			// Double line: two thin bars, their ends adjusted to the crossing borders.
			double ulX = start;
			double brX = start + extent;
			// Each bar is a third of the thickness tall: with thickness 3 the upper bar covers
			// end-1.5 to end-0.5 and the lower one, starting two thirds further down, end+0.5 to
			// end+1.5, leaving a one-unit gap centred on end.
			double ulY = end - thickness / 2.0F;
			double ldX = start;
			double rtX = start + extent;
			double blY = ulY + 2.0F * thickness / 3.0F;
			// The near end moves by the wider spacing of the two borders meeting there.
			float above = 0.0F;
			BorderStyle seg = grid.getHorizontalBorder(firstIndex, lastIndex);
			
			if (seg != null)
				above = seg.getSpacing();

			BorderStyle vert = grid.getVerticalBorder(firstIndex, lastIndex);
			if (vert != null && vert.getSpacing() > above)
				above = vert.getSpacing();

			BorderStyle crSeg = grid.getColumnBorder(firstIndex, lastIndex);
			// A neighbouring double border of equal thickness and enough spacing only insets the
			// upper bar by a sixth of the thickness so the bars line up; otherwise a crossing
			// column border at least as thick pulls the end in by the spacing, and a thinner or
			// absent one pushes it out.
			if (seg != null && seg.getStyle() == 2 && seg.getThickness() == thickness && seg.getSpacing() >= above)
				ulX += thickness / 6.0F;
			else if (crSeg != null && thickness <= crSeg.getThickness())
				ulX += above;
			else
				ulX -= above;

			// The lower bar checks the vertical neighbour, and its column-border test is strict,
			// so at equal thickness the upper bar moves in while the lower bar moves out.
			if (vert != null && vert.getStyle() == 2 && vert.getThickness() == thickness && vert.getSpacing() >= above)
				ldX += thickness / 6.0F;
			else if (crSeg != null && thickness < crSeg.getThickness())
				ldX += above;
			else
				ldX -= above;

			// The far end repeats these rules with the lookups at styleIndex and the signs
			// reversed; here the strict thickness test is on the upper bar and the inclusive one
			// on the lower bar.
			seg = grid.getRowBorder(firstIndex, styleIndex);
			BorderStyle eastSeg = grid.getHorizontalBorder(firstIndex, styleIndex);
			vert = grid.getVerticalBorder(firstIndex, styleIndex);
			float below = 0.0F;
			
			if (eastSeg != null)
				below = eastSeg.getSpacing();

			if (vert != null && vert.getSpacing() > below)
				below = vert.getSpacing();

			if (eastSeg != null && eastSeg.getStyle() == 2 && eastSeg.getThickness() == thickness && eastSeg.getSpacing() >= below)
				brX -= thickness / 6.0F;
			else if (seg != null && thickness < seg.getThickness())
				brX -= below;
			else
				brX += below;

			if (vert != null && vert.getStyle() == 2 && vert.getThickness() == thickness && vert.getSpacing() >= below)
				rtX -= thickness / 6.0F;
			else if (seg != null && thickness <= seg.getThickness())
				rtX -= below;
			else
				rtX += below;

			// Both bars are united into one Area so the double line is filled in a single call.
			Rectangle2D.Double rA = new Rectangle2D.Double(ulX, ulY, brX - ulX, thickness / 3.0F);
			Rectangle2D.Double rB = new Rectangle2D.Double(ldX, blY, rtX - ldX, thickness / 3.0F);
			Area ar = new Area(rA);
			ar.add(new Area(rB));
			g.fill(ar);
		}
		else {
			double ulX = start;
			double brX = start + extent;
			// A single bar of full thickness is centred vertically on end.
			double ulY = end;
			BorderStyle left = grid.getHorizontalBorder(firstIndex, lastIndex);
			BorderStyle nrSeg = grid.getVerticalBorder(firstIndex, lastIndex);
			float above = 0.0F;
			
			if (left != null || nrSeg != null) {
				if (left != null)
					above = left.getSpacing();

				if (nrSeg != null && nrSeg.getSpacing() > above)
					above = nrSeg.getSpacing();
			}

			BorderStyle crossSeg = grid.getColumnBorder(firstIndex, lastIndex);
			// A crossing column border at least as thick insets the start by the larger spacing,
			// otherwise it extends past it: spacing 2 and start 10 give 12 or 8.
			if (crossSeg != null && thickness <= crossSeg.getThickness())
				ulX += above;
			else
				ulX -= above;

			float below = 0.0F;
			BorderStyle swSeg = grid.getHorizontalBorder(firstIndex, styleIndex);
			if (swSeg != null)
				below = swSeg.getSpacing();

			BorderStyle seSeg = grid.getVerticalBorder(firstIndex, styleIndex);
			if (seSeg != null && seSeg.getSpacing() > below)
				below = seSeg.getSpacing();

			BorderStyle opp = grid.getRowBorder(firstIndex, styleIndex);
			// Only a strictly thicker row border pulls the far end in.
			if (opp != null && thickness < opp.getThickness())
				brX -= below;
			else
				brX += below;

			g.fill(new Rectangle2D.Double(ulX, ulY - thickness / 2.0F, brX - ulX, thickness));
		}

		g.setColor(saved);
	}
}
