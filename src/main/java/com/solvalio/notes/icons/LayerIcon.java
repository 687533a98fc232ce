package com.solvalio.notes.icons;

import com.solvalio.rb.icons.BaseIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Stacking order icon: three overlapping sheets from the lower left (back) to the upper right
 * (front). The sheet in the main color is the one that moves: in front of both others for "bring
 * to front", or one step up, between the others, for "bring forward".
 */
public class LayerIcon extends BaseIcon {
	/** true: the coloured sheet is drawn one step forward (the middle position) instead of on top */
	protected boolean oneStep = false;

	public LayerIcon(int size) {
		this.size = size;
	}

	public LayerIcon(int size, boolean oneStep) {
		this(size);
		this.oneStep = oneStep;
	}

	@Override
	protected void paint(Graphics2D g2d, boolean enabled) {
		// back to front: the position of the coloured sheet depends on the mode
		int coloured = colouredPosition();
		// Sheets are painted back (0) to front (2), so each later sheet covers the earlier ones.
		for (int i = 0; i < 3; i++) {
			paintSheet(g2d, i, i == coloured);
		}
	}

	/**
	 * The stacking position (0 = back, 2 = front) of the sheet in the main colour.
	 */
	protected int colouredPosition() {
		return oneStep ? 1 : 2;
	}

	/**
	 * Paints sheet number pos (0 = back) of the stack.
	 */
	protected void paintSheet(Graphics2D g2d, int pos, boolean highlighted) {
		double step = 192;
		// Each step moves 192 right and 192 up: sheet 0 sits at (96, 416) and sheet 2 at (480,
		// 32). With a size of 512, sheet 2 ends at 992, inside the 1024 canvas.
		RoundRectangle2D sheet = new RoundRectangle2D.Double(96 + pos * step, 416 - pos * step, 512, 512, 64, 64);
		g2d.setPaint(highlighted ? color : Color.white);
		g2d.fill(sheet);
		g2d.setStroke(new BasicStroke(48f));
		// The outline is a darker main colour on the highlighted sheet and grey on the others.
		g2d.setPaint(highlighted ? color.darker() : grayColor);
		g2d.draw(sheet);
	}
}
