package com.solvalio.viewer.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

/**
 * Layout manager that shows one pair of components at a time, centered in the parent; currentIndex
 * holds the pair's first index, or -1 before any pair is chosen.
 */
public class PairLayout2 implements LayoutManager, GapProvider {

	protected int horizontalGap;
	protected int verticalGap;
	protected int currentIndex = -1;
	protected boolean rightToLeft = false;

	public PairLayout2(int horizontalGap, int verticalGap) {
		this.horizontalGap = horizontalGap;
		this.verticalGap = verticalGap;
	}

	@Override
	public int getHgap() {
		return horizontalGap;
	}

	public void setHorizontalGap(int horizontalGap) {
		this.horizontalGap = horizontalGap;
	}

	@Override
	public int getVgap() {
		return verticalGap;
	}

	public void setVerticalGap(int verticalGap) {
		this.verticalGap = verticalGap;
	}

	/**
	 * Sets the direction of the layout. Use true for right-to-left layouts.
	 * 
	 * @param rightToLeft
	 *            - true if right to left
	 */
	public void setRightToLeft(boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		// Not implemented
	}

	public void invalidateLayout(Container target) {
		// Not implemented
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		// Not implemented
	}

	/**
	 * Hides the pair shown before and shows the pair that holds the given zero-based index; with
	 * fast set, every component is hidden first, whatever was visible before.
	 */
	public void setPageVisible(Container parent, int page, boolean fast) {
		synchronized (parent.getTreeLock()) {

			//if fast is true, all components are hidden no matter the state
			if (fast) {
				for (int c = 0; c < parent.getComponentCount(); c++) {
					parent.getComponent(c).setVisible(false);
				}
			} else if (currentIndex != -1) {
				// Clamps the stored index in case components were removed since it was set, so it
				// still names a valid pair start.
				currentIndex = Math.min(currentIndex, pairStartIndex(parent.getComponentCount() - 1));
				parent.getComponent(currentIndex).setVisible(false);

				if (currentIndex + 1 < parent.getComponentCount()) {
					parent.getComponent(currentIndex + 1).setVisible(false);
				}
			}
			// Rounds down to an even index; for example 5 becomes 4, so 4 and 5 are shown
			// together.
			currentIndex = page / 2 * 2;
			parent.getComponent(currentIndex).setVisible(true);

			if (currentIndex + 1 < parent.getComponentCount()) {
				parent.getComponent(currentIndex + 1).setVisible(true);
			}
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		// With no pair chosen or no components, the size is only the insets plus one gap on each
		// side.
		synchronized (parent.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			if (currentIndex != -1 && parent.getComponentCount() > 0) {
				currentIndex = Math.min(currentIndex, pairStartIndex(parent.getComponentCount() - 1));
				dim = new Dimension(parent.getComponent(currentIndex).getPreferredSize());
				if (currentIndex + 1 < parent.getComponentCount()) {
					Dimension d = parent.getComponent(currentIndex + 1).getPreferredSize();
					dim.width = dim.width + horizontalGap + d.width;
					dim.height = Math.max(dim.height, d.height);
				} else {
					// A lone final page reserves room for a partner of the same width, so the page
					// keeps the position it would have in a full pair.
					dim.width = dim.width + horizontalGap + dim.width;
				}
			}
			Insets insets = parent.getInsets();
			dim.width += insets.left + insets.right + horizontalGap * 2;
			dim.height += insets.top + insets.bottom + verticalGap * 2;
			return dim;
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			if (currentIndex != -1 && parent.getComponentCount() > 0) {
				currentIndex = Math.min(currentIndex, pairStartIndex(parent.getComponentCount() - 1));
				dim = new Dimension(parent.getComponent(currentIndex).getMinimumSize());
				if (currentIndex + 1 < parent.getComponentCount()) {
					Dimension d = parent.getComponent(currentIndex + 1).getMinimumSize();
					dim.width = dim.width + horizontalGap + d.width;
					dim.height = Math.max(dim.height, d.height);
				} else {
					dim.width = dim.width + horizontalGap + dim.width;
				}
			}
			Insets insets = parent.getInsets();
			dim.width += insets.left + insets.right + horizontalGap * 2;
			dim.height += insets.top + insets.bottom + verticalGap * 2;
			return dim;
		}
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			//don't layout if no pair is set
			if (currentIndex != -1 && parent.getComponentCount() > 0) {
				currentIndex = Math.min(currentIndex, pairStartIndex(parent.getComponentCount() - 1));
				Insets insets = parent.getInsets();
				Dimension dim;
				Dimension leftDim = parent.getComponent(currentIndex).getPreferredSize();
				dim = new Dimension(leftDim);
				Dimension rightDim = new Dimension();

				//get the size of the right page
				if (currentIndex + 1 < parent.getComponentCount()) {
					rightDim = parent.getComponent(currentIndex + 1).getPreferredSize();
					//compute the width of both components plus the horizontal gap
					dim.width = leftDim.width + horizontalGap + rightDim.width;
					dim.height = Math.max(leftDim.height, rightDim.height);
				} else {
					dim.width = leftDim.width + horizontalGap + leftDim.width;
				}

				//check if dim.width is larger than the parent, if it is used padding
				int x = Math.max(horizontalGap + insets.left, (parent.getWidth() / 2) - (dim.width / 2));
				int y = Math.max(verticalGap + insets.top, (parent.getHeight() / 2) - (dim.height / 2));
				
				Point left;
				Point right;
				// In right-to-left mode the higher index is drawn on the left and the lower index
				// is shifted past it, or past room for a partner of its own width when it is alone.
				if (rightToLeft) {
					// position right page near left side
					left = new Point(x + horizontalGap
							+ (currentIndex + 1 < parent.getComponentCount() ? rightDim.width : leftDim.width), y);
					right = new Point(x, y);
				} else {
					// position left page next to padding
					left = new Point(x, y);
					right = new Point(x + horizontalGap + leftDim.width, y);
				}

				parent.getComponent(currentIndex).setLocation(left);

				if (currentIndex + 1 < parent.getComponentCount()) {
					parent.getComponent(currentIndex + 1).setLocation(right);
				}
			}
		}
	}
	
	/**
	 * Gets the index of the visible pair
	 * 
	 * @param parent
	 *            component holding the pages
	 * @return
	 *         index of the first component of the visible pair,
	 *         or -2 if no pair is set or it is not visible
	 */
	public int getVisibleIndex(Container parent) {
		if (currentIndex >= 0 && currentIndex < parent.getComponentCount() && parent.getComponent(currentIndex).isVisible()) {
			return currentIndex;
		} else {
			// -2 is kept distinct from -1, the value meaning no pair has been set yet.
			return -2;
		}
	}

	protected int pairStartIndex(int page) {
		// Pairs here start on even indices: (0,1), (2,3) and so on.
		return (page % 2 == 0) ? page : page - 1;
	}

}
