package com.solvalio.viewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Left flow layout for tool bars: the preferred height counts every row the items wrap onto at
 * the tool bar's width, so the rows below the first are not covered by what lies under the bar.
 */
public class WrapToolBarLayout extends FlowLayout {
	/**
	 * Height the last revalidate was requested for. It is -1 until the first layout, so that
	 * layout always requests one.
	 */
	private int laidOutHeight = -1;

	public WrapToolBarLayout(int hgap, int vgap) {
		super(FlowLayout.LEFT, hgap, vgap);
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		Dimension d = super.preferredLayoutSize(target);
		// Before the first layout the width is unknown and one row is asked for.
		if (target.getWidth() == 0)
			return d;
		Insets insets = target.getInsets();
		// The same row breaks as FlowLayout.layoutContainer makes.
		int maxWidth = target.getWidth() - (insets.left + insets.right + getHgap() * 2);
		int x = 0, rowHeight = 0, height = 0;
		for (Component c : target.getComponents()) {
			if (!c.isVisible())
				continue;
			Dimension p = c.getPreferredSize();
			// The first item of a row is always placed, even when it is wider than maxWidth, so a
			// row is never empty.
			if (x == 0 || x + p.width <= maxWidth) {
				if (x > 0)
					x += getHgap();
				x += p.width;
				rowHeight = Math.max(rowHeight, p.height);
			} else {
				height += rowHeight + getVgap();
				x = p.width;
				rowHeight = p.height;
			}
		}
		// Example: rows 24 and 30 high with vgap 5 give 24 + 5 + 30, plus the insets and 2 × 5.
		d.height = height + rowHeight + insets.top + insets.bottom + getVgap() * 2;
		return d;
	}

	@Override
	public void layoutContainer(Container target) {
		super.layoutContainer(target);
		// A new width can change the number of rows: the parent is laid out again for the height,
		// once the layout under way has ended.
		int height = preferredLayoutSize(target).height;
		if (height != laidOutHeight && target instanceof JComponent) {
			// Recording the height before revalidating ends the cycle: the next layout at the same
			// width finds the same height and requests nothing.
			laidOutHeight = height;
			final JComponent bar = (JComponent) target;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					bar.revalidate();
				}
			});
		}
	}
}
