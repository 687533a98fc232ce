/*
 * Lays out a vertical column where child 0, the cover, stands alone on the first row and the
 * remaining children follow in pairs (1,2), (3,4) and so on. The pair-size overrides use
 * pairStartIndex so that index 0 forms its own group. layoutContainer positions components by
 * location only, based on preferred sizes. rightToLeft, inherited from PairLayout, mirrors which
 * side each page takes.
 */
package com.solvalio.viewer.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

public class CoverPairLayout extends PairLayout {

	public CoverPairLayout(int hgap, int vgap) {
		super(hgap, vgap);
	}

	@Override
	protected Dimension minimumPairSize(Container parent, int position) {
		// Index 0, or a pair start with no partner, counts one page plus a single gap; otherwise
		// both minimum widths plus a gap and the taller height.
		int pair = pairStartIndex(position);
		Dimension dim = new Dimension(parent.getComponent(pair).getMinimumSize());
		if (pair + 1 >= parent.getComponentCount() || pair == 0) {
			dim.width += hgap;
		} else {
			Component comp = parent.getComponent(pair + 1);
			Dimension d = comp.getMinimumSize();
			dim.width += hgap + d.width;
			dim.height = Math.max(dim.height, d.height);
		}

		return dim;
	}

	@Override
	protected Dimension preferredPairSize(Container parent, int position) {
		int pair = pairStartIndex(position);
		Dimension dim = new Dimension(parent.getComponent(pair).getPreferredSize());
		if (pair + 1 >= parent.getComponentCount() || pair == 0) {
			// A lone page reserves room for two of its own width; for example 200 wide with hgap
			// 10 gives 410, so the cover row is as wide as a full pair.
			dim.width = hgap + 2 * dim.width;
		} else {
			Component comp = parent.getComponent(pair + 1);
			Dimension d = comp.getPreferredSize();
			dim.width += hgap + d.width;
			dim.height = Math.max(dim.height, d.height);
		}
		return dim;
	}

	/**
	 * Odd indexes start a pair, 0 stays alone, and even indexes map to the odd index before them:
	 * 0→0, 3→3, 4→3.
	 */
	protected int pairStartIndex(int index) {
		return (index % 2 == 1 || index == 0) ? index : index - 1;
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			if (parent.getComponentCount() < 1)
				return;

			Insets insets = parent.getInsets();

			int y = insets.top + vgap;

			Component comp = parent.getComponent(0);
			// Left-to-right puts the cover's left edge just right of center, for example (800 +
			// 10) / 2 = 405; right-to-left puts its right edge hgap/2 left of center.
			int x = (parent.getWidth() + hgap) / 2;
			if (rightToLeft) {
				comp.setLocation(parent.getWidth() / 2 - comp.getPreferredSize().width - hgap / 2, y);
			} else {
				comp.setLocation(x, y);
			}
			y += comp.getPreferredSize().height + vgap;

			for (int i = 1; i < parent.getComponentCount();) {
				Component left = parent.getComponent(i);
				Dimension leftSize = left.getPreferredSize();

				Dimension rightSize = new Dimension();
				// Without a partner, the final page is placed alone beside the center line on the
				// side chosen by the reading direction.
				if (i + 1 < parent.getComponentCount() && i != 0) {
					Component right = parent.getComponent(i + 1);
					rightSize = right.getPreferredSize();
					// center the pair horizontally
					int width = leftSize.width + hgap + rightSize.width;
					Point ptLeft;
					Point ptRight;
					// Left edge of the centered pair, clamped to hgap plus the left inset; for
					// example parent 800 wide, pages 300 and 300, hgap 10 gives 400 - 305 = 95.
					int prefWidth = Math.max(hgap + insets.left, parent.getWidth() / 2 - width / 2);
					if (rightToLeft) {
						int xRight = prefWidth + hgap + rightSize.width;
						ptRight = new Point(prefWidth, y);
						ptLeft = new Point(xRight, y);
					} else {
						int xRight = prefWidth + hgap + leftSize.width;
						ptLeft = new Point(prefWidth, y);
						ptRight = new Point(xRight, y);
					}
					left.setLocation(ptLeft);
					right.setLocation(ptRight);
				} else {
					if (rightToLeft)
						left.setLocation(parent.getWidth() / 2 + hgap / 2, y);
					else
						left.setLocation(parent.getWidth() / 2 - left.getPreferredSize().width - hgap / 2, y);
				}
				// rightSize stays 0x0 for a lone page, so its row advances by its own height plus
				// vgap.
				y += Math.max(leftSize.height, rightSize.height) + vgap;
				i += 2;
			}
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			// the first component stands alone
			Dimension size;
			int count = parent.getComponentCount();
			if (count < 1) {
				size = new Dimension(0, 0);
			} else {
				// Seeds the total with the cover row's preferred size; each pair then adds its
				// height and one vgap, and the width becomes the widest row.
				size = preferredPairSize(parent, 0);
			}
			for (int i = 1; i < count; i += 2) {
				Dimension pair = preferredPairSize(parent, i);
				size.height += pair.height;
				size.width = Math.max(size.width, pair.width);
				if (i > 0)
					size.height += vgap;
			}
			Insets insets = parent.getInsets();
			size.width += insets.left + insets.right + hgap * 2;
			size.height += insets.top + insets.bottom + vgap * 2;
			return size;
		}
	}
}
