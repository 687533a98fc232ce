/*
 * Stacks children top to bottom in rows of two, (0,1), (2,3) and so on, with each row centered
 * horizontally and rows separated by vgap. Size queries sum the row heights, take the widest row,
 * and add insets plus twice each gap. layoutContainer sets only locations, using preferred sizes,
 * and rightToLeft swaps which child of a pair sits on the left. CoverPairLayout reuses these
 * fields and overrides the pair sizing.
 */
package com.solvalio.viewer.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

public class PairLayout implements LayoutManager, GapProvider {
	protected int hgap;
	protected int vgap;
	/**
	 * When true, the second child of each pair is placed on the left, and a lone final child goes
	 * to the right half.
	 */
	protected boolean rightToLeft = false;

	public PairLayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	@Override
	public int getHgap() {
		return hgap;
	}

	public void setHgap(int hgap) {
		this.hgap = hgap;
	}

	@Override
	public int getVgap() {
		return vgap;
	}

	public void setVgap(int vgap) {
		this.vgap = vgap;
	}

	public void setRightToLeft(boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}

	/**
	 * Children are read from the parent on every call, so nothing is recorded on add or remove.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			Dimension size = new Dimension(0, 0);
			int count = parent.getComponentCount();
			// Steps by two so each row is measured once, with vgap added between rows only; for
			// example, rows of 400 and 500, vgap 10 and no insets give 910 + 20 = 930.
			for (int i = 0; i < count; i += 2) {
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

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			Dimension size = new Dimension(0, 0);
			int count = parent.getComponentCount();
			for (int i = 0; i < count; i += 2) {
				Dimension pair = minimumPairSize(parent, i);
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

	protected Dimension minimumPairSize(Container parent, int position) {
		// Rounds position down to the even start of its pair, for example 5→4.
		int pair = (position / 2) * 2;
		Dimension dim = new Dimension(parent.getComponent(pair).getMinimumSize());
		if (pair + 1 < parent.getComponentCount()) {
			Component comp = parent.getComponent(pair + 1);
			Dimension d = comp.getMinimumSize();
			dim.width += hgap + d.width;
			dim.height = Math.max(dim.height, d.height);
		} else {
			// A lone child adds only a gap for its missing partner, whereas the preferred size
			// reserves a full extra width.
			dim.width += hgap;
		}

		return dim;
	}

	protected Dimension preferredPairSize(Container parent, int position) {
		int pair = (position / 2) * 2;
		Dimension dim = new Dimension(parent.getComponent(pair).getPreferredSize());
		if (pair + 1 < parent.getComponentCount()) {
			Component comp = parent.getComponent(pair + 1);
			Dimension d = comp.getPreferredSize();
			dim.width += hgap + d.width;
			dim.height = Math.max(dim.height, d.height);
		} else {
			// A lone final child reserves a partner of equal width; for example 300 wide with hgap
			// 10 gives 610, matching a full row.
			dim.width = hgap + 2 * dim.width;
		}
		return dim;
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();

			int y = insets.top + vgap;

			for (int i = 0; i < parent.getComponentCount(); i += 2) {
				Component left = parent.getComponent(i);
				Dimension leftSize = left.getPreferredSize();

				Dimension rightSize = new Dimension();

				if (i + 1 < parent.getComponentCount()) {
					Component right = parent.getComponent(i + 1);
					rightSize = right.getPreferredSize();
					// center the pair horizontally
					int width = leftSize.width + hgap + rightSize.width;
					int xRight;
					Point ptLeft;
					Point ptRight;
					// Left edge of the centered pair, clamped to hgap plus the left inset; for
					// example parent 1000, pages 400 and 400, hgap 10 gives 500 - 405 = 95.
					int prefWidth = Math.max(hgap + insets.left, parent.getWidth() / 2 - width / 2);
					if (rightToLeft) {
						// Mirrored: the right child takes the left edge and the left child follows
						// it, for example at 95 + 10 + 400 = 505.
						xRight = prefWidth + hgap + rightSize.width;
						ptRight = new Point(prefWidth, y);
						ptLeft = new Point(xRight, y);
					} else {
						xRight = prefWidth + hgap + leftSize.width;
						ptLeft = new Point(prefWidth, y);
						ptRight = new Point(xRight, y);
					}

					left.setLocation(ptLeft);
					right.setLocation(ptRight);
				} else {
					// Left-to-right puts a lone child's right edge hgap/2 left of center, and
					// right-to-left puts its left edge hgap/2 right of center.
					if (rightToLeft)
						left.setLocation(parent.getWidth() / 2 + hgap / 2, y);
					else
						left.setLocation(parent.getWidth() / 2 - left.getPreferredSize().width - hgap / 2, y);
				}
				// rightSize stays 0x0 for a lone child, so its row height is its own.
				y += Math.max(leftSize.height, rightSize.height) + vgap;
			}
		}
	}

}
