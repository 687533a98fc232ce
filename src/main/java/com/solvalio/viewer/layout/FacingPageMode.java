/*
 * Shows pages two at a time through the content pane's PairLayout2 and maps page indexes to pair
 * bounds, scroll positions and zoom. When a requested page is neither the layout's visible index
 * nor the index after it, it calls setPageVisible for that page and lays the container out again
 * before scrolling to the target point. getPageSize measures one pair side by side, with width and
 * height swapped for rotated pages, for the inherited zoom calculation. pairStartIndex and
 * pairEndIndex supply the group bounds required by PageGrouping.
 */
package com.solvalio.viewer.layout;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

public class FacingPageMode extends AbstractPageLayout implements PageGrouping {
	@Override
	public int getViewerMode() {
		return PdfViewerPanel.MODE_FACING;
	}

	@Override
	public void arrangePages(PdfViewerPanel container, int pageIndex) {
		Container pc = container.getRootPane().getContentPane();
		// The content pane's layout must be a PairLayout2, or the cast throws ClassCastException.
		PairLayout2 pageLayout = (PairLayout2) pc.getLayout();

		pageLayout.setPageVisible(pc, pageIndex, false);
		// Resets vertical scrolling to the top before the horizontal alignment and the layout
		// pass.
		container.getScrollPane().getVerticalScrollBar().setValue(0);
		alignHorizontally(container, pageIndex);
		pc.doLayout();
	}

	@Override
	public int getPageOffset(PdfViewerPanel container, int pageIndex) {
		Container pc = container.getRootPane().getContentPane();
		PairLayout2 pageLayout = (PairLayout2) pc.getLayout();
		int loIndex = pageLayout.getVisibleIndex(pc);
		// getVisibleIndex plus one, so the returned value is one-based.
		return loIndex + 1;
	}

	@Override
	public void placePage(PdfViewerPanel container, int pageIndex, int x, int y) {
		// Same as layoutPageAligned without smooth scrolling.
		layoutPageAligned(container, pageIndex, x, y, false);
	}

	@Override
	public void layoutPageAligned(PdfViewerPanel container, int pageIndex, int x, int y, boolean smoothScroll) {
		Container pc = container.getRootPane().getContentPane();
		PairLayout2 pageLayout = (PairLayout2) pc.getLayout();
		int loIndex = pageLayout.getVisibleIndex(pc);
		// Only a page outside the pair starting at the visible index triggers a new layout; for
		// example, with visible index 4, pages 4 and 5 scroll without one.
		if (pageIndex != loIndex && pageIndex != loIndex + 1) {
			pageLayout.setPageVisible(pc, pageIndex, false);
			pageLayout.layoutContainer(pc);
		}

		ZoomableComponent zc = (ZoomableComponent) container.getRootPane().getContentPane().getComponent(pageIndex);
		scrollToPoint(zc, container.getScrollPane(), x, y, smoothScroll);
	}

	/**
	 * Same steps as layoutPageAligned with smoothScroll fixed to false.
	 */
	@Override
	public void layoutPage(PdfViewerPanel container, int pageIndex, int x, int y) {
		Container pc = container.getRootPane().getContentPane();
		PairLayout2 pageLayout = (PairLayout2) pc.getLayout();
		int loIndex = pageLayout.getVisibleIndex(pc);
		if (pageIndex != loIndex && pageIndex != loIndex + 1) {
			pageLayout.setPageVisible(pc, pageIndex, false);
			pageLayout.layoutContainer(pc);
		}

		ZoomableComponent zc = (ZoomableComponent) container.getRootPane().getContentPane().getComponent(pageIndex);
		scrollToPoint(zc, container.getScrollPane(), x, y, false);
	}

	@Override
	public double getPageZoom(PdfViewerPanel container, int pageIndex) {
		// Passes this mode itself along with the container and page to the shared spread zoom
		// computation.
		return computeSpreadZoom(container, pageIndex, this);
	}

	@Override
	protected Dimension getPageSize(PdfViewerPanel container, int pageIndex, double zoomPercent) {

		double height = 0;
		double maxWidth = 0;

		Container page = container.getRootPane().getContentPane();
		GapProvider layout = (GapProvider) container.getRootPane().getContentPane().getLayout();
		// Rounds down to the even index that opens the pair (5→4), while the left view itself is
		// read from pageIndex.
		int pair = (pageIndex / 2) * 2;
		PageView leftPageView = (PageView) page.getComponent(pageIndex);
		IPDFPage leftPage = leftPageView.getShownPage();
		double leftWidth = leftPage.getDisplayWidth();
		double leftHeight = leftPage.getDisplayHeight();
		PageView rightPageView = null;
		double rightHeight = 0;
		double rightWidth = 0;
		// Without a partner, the left view also serves as the right one, so that page's width is
		// counted twice.
		if (pair + 1 < page.getComponentCount()) {
			rightPageView = (PageView) page.getComponent(pair + 1);
		} else {
			rightPageView = leftPageView;
		}

		IPDFPage rightPage = rightPageView.getShownPage();
		double rightPageWidth = rightPage.getDisplayWidth();
		double rightPageHeight = rightPage.getDisplayHeight();

		// Has the view rotated 90 or 270 degrees? Then swap height and width
		double rotLeft = leftPageView.getRotation();
		// Rotation is in radians; rounding to whole degrees (π/2 → 90) makes 90 and 270 swap width
		// and height.
		int angleLeft = (int) Math.floor(0.5 + rotLeft / Math.PI * 180);
		if (angleLeft % 180 != 0) {
			double temp = leftWidth;
			leftWidth = leftHeight;
			leftHeight = temp;
		}

		// Has the view rotated 90 or 270 degrees? Then swap height and width
		double rotRight = rightPageView.getRotation();
		int angleRight = (int) Math.floor(0.5 + rotRight / Math.PI * 180);
		if (angleRight % 180 != 0) {
			rightWidth = rightPageHeight;
			rightHeight = rightPageWidth;
			// Both branches add the right width and keep the taller height, so leftWidth and
			// leftHeight now describe the whole pair.
			leftWidth += rightWidth;
			leftHeight = Math.max(leftHeight, rightHeight);
		} else {
			rightWidth = rightPageWidth;
			rightHeight = rightPageHeight;
			leftWidth += rightWidth;
			leftHeight = Math.max(leftHeight, rightHeight);
		}

		double localWidth = (leftWidth) * ZoomableComponent.screenScale;
		double localHeight = leftHeight * ZoomableComponent.screenScale;

		Insets leftInsets = leftPageView.getInsets();
		Insets rightInsets = rightPageView.getInsets();

		int totalHorizontalInsets = leftInsets.left + leftInsets.right + rightInsets.left + rightInsets.right;
		// Horizontal insets of both views add up because they sit side by side, while the vertical
		// ones take the larger because they share a row.
		int totalVerticalInsets = Math.max(leftInsets.top + leftInsets.bottom, rightInsets.top + rightInsets.bottom);

		// Example: pair 1200 wide after screenScale, zoom 50, hgap 10, total insets 8 gives 600 +
		// 20 + 8 = 628.
		maxWidth = Math.max(maxWidth,
				localWidth * zoomPercent / 100.0 + layout.getHgap() * 2 + totalHorizontalInsets);
		height += (localHeight * zoomPercent / 100.0 + layout.getVgap() * 2 + totalVerticalInsets);

		return new Dimension((int) maxWidth, (int) height);
	}

	@Override
	public boolean isPageVisible(PdfViewerPanel container, int pageIndex, int startPageIndex) {
		// Only view modes 1 and 2 are compared, and only for two different pages; every other case
		// returns false.
		if ((container.getViewMode() == 1 || container.getViewMode() == 2)
				&& pageIndex != startPageIndex) {
			int ppair = pairStartIndex(pageIndex);
			int jpair = pairStartIndex(startPageIndex);
			if (ppair != jpair) {
				// pages of different pairs: compare the combined sizes of both pairs
				Dimension visDim = container.getPageComponent(ppair + 1).getSize();
				Dimension pgDim = container.getPageComponent(jpair + 1).getSize();

				if (container.getPageComponent(ppair + 2) != null) {
					visDim.width += container.getPageComponent(ppair + 2).getSize().width;
					visDim.height += container.getPageComponent(ppair + 2).getSize().height;
				}

				if (container.getPageComponent(jpair + 2) != null) {
					pgDim.width += container.getPageComponent(jpair + 2).getSize().width;
					pgDim.height += container.getPageComponent(jpair + 2).getSize().height;
				}

				return !visDim.equals(pgDim);
			}

		}
		return false;
	}

	@Override
	public int getRowOfPage(int pageIndex) {
		return 2;
	}

	@Override
	public int getColumnOfPage(int pageIndex) {
		return 2;
	}

	@Override
	public boolean fitsZoomToAllPages() {
		return false;
	}

	@Override
	public int pairStartIndex(int numb) {
		return ((numb - 1) / 2) * 2;
	}

	@Override
	public int pairEndIndex(PdfViewerPanel container, int page) {
		int pairStart = pairStartIndex(page);
		if (pairStart + 1 < container.getRootPane().getContentPane().getComponentCount())
			return pairStart + 1;
		return pairStart;
	}
}
