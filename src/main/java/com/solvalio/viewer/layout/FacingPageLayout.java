/*
 * Lays pages out as side-by-side pairs in a continuous scrolling view, reading positions and gaps
 * from the content pane's layout and driving the viewer's scroll pane. pairStartIndex and
 * pairEndIndex take one-based page numbers and return zero-based component indices. getPageOffset
 * maps a vertical position back to a page number, and getPageSize adds up every pair to size the
 * whole view for a zoom. The content pane's layout must be a PairLayout, or a GapProvider for
 * getPageSize, for the casts to succeed.
 */
package com.solvalio.viewer.layout;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

public class FacingPageLayout extends AbstractPageLayout implements PageGrouping {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getViewerMode() {
		return PdfViewerPanel.MODE_FACING_CONTINUOUS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void arrangePages(PdfViewerPanel viewer, int page) {
		Component c = viewer.getRootPane().getContentPane().getComponent(page);
		
		PairLayout pl = (PairLayout) viewer.getRootPane().getContentPane().getLayout();
		
		// Subtracting the vertical gap leaves the gap above the page in view rather than putting
		// the page edge flush with the top.
		viewer.getScrollPane().getVerticalScrollBar().setValue(c.getY() - pl.getVgap());
		
		alignHorizontally(viewer, page);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void placePage(PdfViewerPanel viewer, int page, int row, int column) {
		layoutPageAligned(viewer, page, row, column, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void layoutPageAligned(PdfViewerPanel viewer, int page, int row, int column, boolean absolute) {
		scrollToPoint((ZoomableComponent) viewer.getRootPane().getContentPane().getComponent(page), viewer.getScrollPane(),
				row, column, absolute);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void layoutPage(PdfViewerPanel viewer, int page, int row, int column) {
		ZoomableComponent c = (ZoomableComponent) viewer.getRootPane().getContentPane().getComponent(page);
		
		PairLayout pl = (PairLayout) viewer.getRootPane().getContentPane().getLayout();
		int verticalGap = pl.getVgap();
		// The horizontal gap serves as the padding offset passed along with the vertical gap.
		int pagePadding = pl.getHgap();
		
		scrollToPointWithOffset(c, viewer.getScrollPane(), row, column, pagePadding, verticalGap);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPageOffset(PdfViewerPanel viewer, int row) {
		Container pageContainer = viewer.getRootPane().getContentPane();
		PairLayout pl = (PairLayout) viewer.getRootPane().getContentPane().getLayout();
		
		int verticalGap = pl.getVgap();
		
		// Any position at or above the first page's top counts as page 1.
		if (row <= pageContainer.getComponent(0).getY()) {
			return 1;
		}
		
		//do a modified binary search to find the page at the given vertical position
		int begin = 0;
		int end = pageContainer.getComponentCount() - 1;
		int mid;

		// Each probe tests whether row lies below a component's top and within its height plus the
		// gap beneath it. Results are one-based and name the first component on that row: with
		// pairs at y 10 (components 0, 1) and y 500 (2, 3), height 480 and gap 10, row 600 first
		// probes component 1 and moves begin to 2. It then finds component 2, whose predecessor
		// sits on another row, and returns 3.
		while (begin < end) {
			mid = (begin + end) / 2;

			Component pageComp = pageContainer.getComponent(mid);
			//verifies component is within bounds, else searches again
			if ((row > pageComp.getY()) && (row <= (pageComp.getY() + pageComp.getHeight() + verticalGap))) {
				//check if previous component is on the same row, if so return it, else return next component
				if (mid > 0 && pageContainer.getComponent(mid - 1).getY() == pageComp.getY()) {
					return mid;
				} else {
					return mid + 1;
				}
			} else if (row < pageComp.getY()) {
				end = mid - 1;
			} else {
				begin = mid + 1;
			}
		}
		// When the range closes without a match, begin plus one is returned as the page number.
		return begin + 1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getPageZoom(PdfViewerPanel viewer, int pageNumber) {
		return computeSpreadZoom(viewer, pageNumber, this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Dimension getPageSize(PdfViewerPanel viewer, int pageNumber, double zoom) {
		double totalHeight = 0;
		double totalWidth = 0;

		Container pagesPane = viewer.getRootPane().getContentPane();
		GapProvider glm = (GapProvider) pagesPane.getLayout();
		
		for (int pgsComponentPosition = 0; pgsComponentPosition < pagesPane.getComponentCount(); pgsComponentPosition += 2) {

			// Because the position steps by two from zero, this always equals the position itself.
			int pgsComponentIndex = (pgsComponentPosition / 2) * 2;
			
			PageView leftPageView = (PageView) pagesPane.getComponent(pgsComponentPosition);
			IPDFPage leftPage = leftPageView.getPage();

			double leftPageWidth = leftPage.getDisplayWidth();
			double leftPageHeight = leftPage.getDisplayHeight();

			PageView rightPageView = null;
			IPDFPage rightPage = null;

			double rightPageWidth = 0;
			double rightPageHeight = 0;

			// With an odd number of pages the last one is paired with itself, so its width is
			// counted twice.
			if ((pgsComponentIndex + 1) < pagesPane.getComponentCount()) {
				rightPageView = (PageView) pagesPane.getComponent(pgsComponentIndex + 1);
			} else {
				rightPageView = leftPageView;
			}

			rightPage = rightPageView.getPage();

			rightPageWidth = rightPage.getDisplayWidth();
			rightPageHeight = rightPage.getDisplayHeight();
			
			//gets the rotation of the left page, used to detect sideways pages
			int pageRotation = (int) Math.floor((leftPageView.getRotation() / Math.PI * 180) + 0.5) % 180;
			if (pageRotation != 0) {
				//page is rotated by 90 or 270 degrees, swap page height and width
				double temp = leftPageWidth;
				leftPageWidth = leftPageHeight;
				leftPageHeight = temp;
			}
			
			int rightPageRotation = (int) Math.floor((rightPageView.getRotation() / Math.PI * 180) + 0.5) % 180;
			//combine widths and compare heights, using the right page's rotated size if it is sideways
			if (rightPageRotation != 0) {
				// A sideways right page adds its height to the spread width and compares its width
				// against the height.
				leftPageWidth += rightPageHeight;
				leftPageHeight = Math.max(leftPageHeight, rightPageWidth);
			} else {
				leftPageWidth += rightPageWidth;
				leftPageHeight = Math.max(leftPageHeight, rightPageHeight);
			}

			//apply screenScale
			leftPageWidth *= ZoomableComponent.screenScale;
			leftPageHeight *= ZoomableComponent.screenScale;

			Insets leftPageInsets = leftPageView.getInsets();
			Insets rightPageInsets = rightPageView.getInsets();
			int leftPageTotalInset = leftPageInsets.left + leftPageInsets.right;
			int rightPageTotalInset = rightPageInsets.left + rightPageInsets.right;
			int horizontalTotalInset = leftPageTotalInset + rightPageTotalInset;

			int leftPageHeightInsets = leftPageInsets.top + leftPageInsets.bottom;
			int rightPageHeightInsets = rightPageInsets.top + rightPageInsets.bottom;
			int verticalTotalInset = Math.max(leftPageHeightInsets, rightPageHeightInsets);

			//compare to find totalWidth max
			totalWidth = Math.max(totalWidth, leftPageWidth * zoom / 100d + (2 * glm.getHgap())
							+ horizontalTotalInset);
			//add to totalHeight
			totalHeight += (leftPageHeight * zoom / 100d) + (glm.getVgap()) + verticalTotalInset;
		}
		// One more gap after the loop gives one gap more than there are rows.
		totalHeight += glm.getVgap();

		return new Dimension((int) totalWidth, (int) totalHeight);
	}

	@Override
	public boolean isPageVisible(PdfViewerPanel viewer, int page1, int page2) {
		return false;
	}

	@Override
	public int getRowOfPage(int page) {
		return 2;
	}

	@Override
	public int getColumnOfPage(int page) {
		return 2;
	}

	@Override
	public boolean fitsZoomToAllPages() {
		return true;
	}
	
	@Override
	public int pairStartIndex(int page) {
		// left page of facing pair
		return ((page - 1) / 2) * 2;
	}
	
	@Override
	public int pairEndIndex(PdfViewerPanel viewer, int page) {
		int left = pairStartIndex(page);
		// right page of facing pair (if exists)
		if (left + 1 < viewer.getRootPane().getContentPane().getComponentCount()) {
			return left + 1;
		} else {
			return left;
		}
	}

}
