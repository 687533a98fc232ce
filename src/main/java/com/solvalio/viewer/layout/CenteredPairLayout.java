package com.solvalio.viewer.layout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

/**
 * Pair layout in which index 0 stands alone as a cover and later pairs start on odd indices:
 * (1,2), (3,4) and so on.
 */
public class CenteredPairLayout extends PairLayout2 {

	public CenteredPairLayout(int horizontalGap, int verticalGap) {
		super(horizontalGap, verticalGap);
	}
	
	@Override
	public void setPageVisible(Container parent, int page, boolean fast) {
		synchronized (parent.getTreeLock()) {
			if (fast) {
				for (int c = 0; c < parent.getComponentCount(); c++) {
					parent.getComponent(c).setVisible(false);
				}
			} else if (currentIndex != -1) {
				currentIndex = Math.min(currentIndex, pairStartIndex(parent.getComponentCount() - 1));
				parent.getComponent(currentIndex).setVisible(false);
				if (currentIndex + 1 < parent.getComponentCount()) {
					parent.getComponent(currentIndex + 1).setVisible(false);
				}
			}
			// Uses the cover-aware grouping here, unlike the base class's even rounding.
			currentIndex = pairStartIndex(page);
			parent.getComponent(currentIndex).setVisible(true);

			// The cover has no partner, so the component after index 0 is not shown with it.
			if (currentIndex != 0 && currentIndex + 1 < parent.getComponentCount()) {
				parent.getComponent(currentIndex + 1).setVisible(true);
			}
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

				// When the cover is shown, only its own width is doubled, so the cover is measured
				// as a full-width pair.
				if (currentIndex + 1 < parent.getComponentCount() && currentIndex != 0) {
					rightDim = parent.getComponent(currentIndex + 1).getPreferredSize();
					dim.width = leftDim.width + horizontalGap + rightDim.width;
					dim.height = Math.max(leftDim.height, rightDim.height);
				} else {
					dim.width = leftDim.width + horizontalGap + leftDim.width;
				}

				//padding when larger than parent
				int x = Math.max(horizontalGap + insets.left, (parent.getWidth() / 2) - (dim.width / 2));
				int y = Math.max(verticalGap + insets.top, (parent.getHeight() / 2) - (dim.height / 2));

				Point left;
				Point right;
				// The cover is centered on its own width without the edge margin applied to pairs,
				// so it can start at a negative x when it is wider than the parent.
				if (currentIndex == 0) {
					//first page position directly in the middle
					parent.getComponent(currentIndex).setLocation((parent.getWidth() / 2) - (leftDim.width / 2), y);
				} else {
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
	}
	
	/**
	 * Determines the first page of the pair that contains the page index
	 * 
	 * @param page - zero-based index of the page
	 * 
	 * @return the zero-based index of the first page of the pair
	 */
	@Override
	protected int pairStartIndex(int page) {
		// Index 0 and odd indices start a pair; for example 4 maps to 3, and 1 and 2 both map to
		// 1.
		return (page % 2 == 1 || page == 0) ? page : page - 1;
	}
	
}
