/*
 * A check box that can be marked so that it paints a red X over its box area. mark sets the flag
 * and any item state change clears it; neither repaints by itself, so the X appears or goes on the
 * next paint.
 */
package com.solvalio.editing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

public class MarkedCheckBox extends JCheckBox implements ItemListener {

	private boolean marked = false;

	public MarkedCheckBox(String txt) {
		super(txt);
		addItemListener(this);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		marked = false;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		if (marked) {
			// The old color is restored so that later painting is not drawn in red.
			Color oldColor = g.getColor();

			Rectangle r = new Rectangle(getSize());

			g.setColor(Color.red);

			g.clipRect(r.x + 3 + getMargin().left, r.y + 4 + getMargin().top, r.x + 11 + getMargin().left * 2, r.y + 12 + getMargin().top * 2);
			// The two diagonals form the X, shifted by the button's left and top margins.
			g.drawLine(r.x + 3 + getMargin().left, r.y + 4 + getMargin().top, r.x + 11 + getMargin().left * 2, r.y + 12 + getMargin().top * 2);
			g.drawLine(r.x + 3 + getMargin().left, r.y + 12 + getMargin().top * 2, r.x + 11 + getMargin().left * 2, r.y + 4 + getMargin().top);

			g.setColor(oldColor);
		}
	}

	public void mark() {
		marked = true;
	}

	public boolean isMarked() {
		return marked;
	}
}
