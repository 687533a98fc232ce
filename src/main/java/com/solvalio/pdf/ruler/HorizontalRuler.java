/*
 * Draws the top ruler. Ticks rise from its bottom edge at x positions chosen by RulerBase, and the
 * tracker is a full-length tick at the mouse x.
 */
package com.solvalio.pdf.ruler;

import com.solvalio.annotation.NotesViewer;

import java.awt.Graphics;
import java.awt.Point;

public class HorizontalRuler extends RulerBase {

	public HorizontalRuler(NotesViewer viewer) {
		super(viewer);
	}
	
	@Override
	public void drawTick(Graphics g, int x, int len, String txt) {
		// The tick starts at y = majorTickLength - 1 and runs upward by len, so every tick shares
		// the bottom baseline.
		g.drawLine(x, majorTickLength - 1, x, majorTickLength - len - 1);
		if (txt != null) {
			// Putting the baseline at the font ascent places the label at the top, labelOffset
			// pixels right of its tick.
			g.drawString(txt, x + labelOffset, (int)(g.getFontMetrics().getLineMetrics(txt, g).getAscent()));
		}
	}

	@Override
	public int getStart() {
		return getPageView().getX();
	}

	@Override
	public double getClipStart(Graphics g) {
		return g.getClipBounds().getX();
	}

	@Override
	public double getClipEnd(Graphics g) {
		return g.getClipBounds().getX() + g.getClipBounds().getWidth();
	}

	@Override
	public int getLength() {
		return getViewer().getRootPane().getWidth();
	}

	@Override
	public int getThickness() {
		return majorTickLength;
	}
	
	@Override
	public void drawTracker(Graphics g, Point trackerPoint) {
		drawTick(g, (int)trackerPoint.getX(), majorTickLength, null);
	}
}
