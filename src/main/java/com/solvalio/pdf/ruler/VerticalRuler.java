/*
 * Draws the side ruler. Ticks extend left from its right edge at y positions chosen by RulerBase,
 * labels are centered across its width, and fraction labels are stacked.
 */
package com.solvalio.pdf.ruler;

import com.solvalio.annotation.NotesViewer;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

public class VerticalRuler extends RulerBase {

	public VerticalRuler(NotesViewer viewer) {
		super(viewer);
	}

	@Override
	public void drawTick(Graphics g, int pos, int len, String txt) {
		// Mirrors the horizontal tick: it ends at x = majorTickLength - 1 and reaches left by len.
		g.drawLine(majorTickLength - len - 1, pos, majorTickLength - 1, pos);
		if (txt != null) {
			float ascent = g.getFontMetrics().getLineMetrics(txt, g).getAscent();
			// A label such as "1/2" is split so that "1" has its baseline one ascent below the
			// tick and "2" two ascents below, each centered.
			if (txt.indexOf("/") != -1) {
				String[] parts = txt.split("/");

				// render first part (above the line)
				Rectangle2D bounds = g.getFontMetrics().getStringBounds(parts[0], g);
				int xpos = (getWidth() - (int)bounds.getWidth()) / 2;
				g.drawString(parts[0], xpos, (int) (pos + ascent));

				// render second part (below the line)
				bounds = g.getFontMetrics().getStringBounds(parts[1], g);
				xpos = (getWidth() - (int)bounds.getWidth()) / 2;
				g.drawString(parts[1], xpos, (int) (pos + 2 * ascent));

				// The fraction bar runs just under the numerator, spanning the denominator's width
				// from its centered x.
				g.drawLine(xpos, (int)(pos + ascent + 1), (int)(xpos + bounds.getWidth()), (int)(pos + ascent + 1));
			} else {
				int xpos = (getWidth() - (int)g.getFontMetrics().getStringBounds(txt, g).getWidth()) / 2;
				// Whole-number labels are centered, shifted one pixel left, with the baseline one
				// ascent below the tick so the text hangs beneath it.
				g.drawString(txt, xpos - 1, (int) (pos + g.getFontMetrics().getLineMetrics(txt, g).getAscent()));
			}
		}

	}

	@Override
	public int getStart() {
		return getPageView().getY();
	}

	@Override
	public double getClipStart(Graphics g) {
		return g.getClipBounds().getY();
	}

	@Override
	public double getClipEnd(Graphics g) {
		return g.getClipBounds().getY() + g.getClipBounds().getHeight();
	}

	@Override
	public int getLength() {
		return majorTickLength;
	}

	@Override
	public int getThickness() {
		return getViewer().getRootPane().getHeight();
	}

	@Override
	public void drawTracker(Graphics g, Point trackerPoint) {
		drawTick(g, (int)trackerPoint.getY(), majorTickLength, null);
	}
}
