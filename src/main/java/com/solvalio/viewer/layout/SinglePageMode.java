/*
 * Lays pages out as a continuous single column under the content pane's SpacedColumnLayout.
 * Scrolling to a page sets the vertical scroll to its top minus a gap. getPageOffset maps a scroll
 * offset back to a one-based page number by binary search over the children's y positions.
 * getPageSize sums every page's zoomed size for the inherited fit-page zoom, and row and column
 * are fixed at 1.
 */
package com.solvalio.viewer.layout;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.io.SpacedColumnLayout;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

public class SinglePageMode extends AbstractPageLayout {
	@Override
	public int getViewerMode() {
		return PdfViewerPanel.MODE_CONTINUOUS;
	}

	@Override
	public void arrangePages(PdfViewerPanel container, int pageIndex) {
		Component pc = container.getRootPane().getContentPane().getComponent(pageIndex);
		SpacedColumnLayout layout = (SpacedColumnLayout) container.getRootPane().getContentPane().getLayout();

		// Subtracts one vgap so the gap above the page stays in view at the top of the viewport.
		container.getScrollPane().getVerticalScrollBar().setValue(pc.getY() - layout.getVgap());
	}

	@Override
	public void placePage(PdfViewerPanel container, int pageIndex, int x, int y) {
		layoutPageAligned(container, pageIndex, x, y, false);
	}

	@Override
	public void layoutPageAligned(PdfViewerPanel container, int pageIndex, int x, int y, boolean smoothScroll) {
		ZoomableComponent zc = (ZoomableComponent) container.getRootPane().getContentPane().getComponent(pageIndex);
		scrollToPoint(zc, container.getScrollPane(), x, y, smoothScroll);
	}

	@Override
	public void layoutPage(PdfViewerPanel container, int pageIndex, int x, int y) {
		ZoomableComponent zc = (ZoomableComponent) container.getRootPane().getContentPane().getComponent(pageIndex);

		SpacedColumnLayout layout = (SpacedColumnLayout) container.getRootPane().getContentPane().getLayout();
		int vgap = layout.getVgap();
		int hgap = layout.getHgap();
		// Passes the layout gaps so the scroll target is offset by them, unlike layoutPageAligned,
		// which scrolls without offset.
		scrollToPointWithOffset(zc, container.getScrollPane(), x, y, hgap, vgap);
	}

	@Override
	public int getPageOffset(PdfViewerPanel container, int scrollOffset) {
		int pageIndex = 0;
		Container page = container.getRootPane().getContentPane();
		SpacedColumnLayout layout = (SpacedColumnLayout) container.getRootPane().getContentPane().getLayout();
		int vgap = layout.getVgap();

		// Offsets at or above the first page's top map to page 1.
		if (scrollOffset <= page.getComponent(0).getY())
			return 1;

		int lowPage = 0;
		int highPage = page.getComponentCount() - 1;

		while (lowPage < highPage) {
			pageIndex = (lowPage + highPage) / 2;
			Component pc = page.getComponent(pageIndex);

			// A page owns the range from just below its top to its bottom plus one vgap, so an
			// offset in a gap counts as the page above; for example a page at y 10, height 800,
			// vgap 10 owns 11 to 820.
			if (scrollOffset > pc.getY() && scrollOffset <= pc.getY() + pc.getHeight() + vgap)
				return pageIndex + 1;

			if (scrollOffset <= pc.getY()) {
				highPage = pageIndex - 1;
			} else {
				lowPage = pageIndex + 1;
			}
		}
		// When the search ends without a match, lowPage is taken as the page, returned one-based.
		pageIndex = lowPage;

		return pageIndex + 1;
	}

	@Override
	public double getPageZoom(PdfViewerPanel container, int pageIndex) {
		return computeFitPageZoom(container, pageIndex);
	}

	@Override
	protected Dimension getPageSize(PdfViewerPanel container, int pageIndex, double zoomPercent) {
		double maxWidth = 0;
		double height = 0;

		Container page = container.getRootPane().getContentPane();
		GapProvider layout = (GapProvider) container.getRootPane().getContentPane().getLayout();
		for (int i = 0; i < page.getComponentCount(); i++) {
			PageView pageView = (PageView) container.getRootPane().getContentPane().getComponent(i);
			IPDFPage pdfPage = pageView.getShownPage();
			double pageWidth = pdfPage.getDisplayWidth();
			double pageHeight = pdfPage.getDisplayHeight();

			// Has the view rotated 90 or 270 degrees? Then swap height and width

			double rotAngle = pageView.getRotation();
			// Rotation is in radians; rounding to whole degrees makes 90 and 270 swap width and
			// height.
			int angle = (int) Math.floor(0.5 + rotAngle / Math.PI * 180);
			if (angle % 180 != 0) {
				pageWidth = pdfPage.getDisplayHeight();
				pageHeight = pdfPage.getDisplayWidth();
			}

			double localHeight = pageHeight * ZoomableComponent.screenScale;
			double localWidth = pageWidth * ZoomableComponent.screenScale;

			Insets insets = pageView.getInsets();
			maxWidth = Math.max(maxWidth,
					localWidth * zoomPercent / 100.0 + layout.getHgap() * 2 + insets.left + insets.right);
			// Each page adds its height plus one vgap, and one more vgap is added after the loop;
			// for example, two pages of 500 at zoom 100 with vgap 10 and no insets give 1030.
			// Width is the widest page plus a gap on each side.
			height += (localHeight * zoomPercent / 100.0 + layout.getVgap() + insets.top + insets.bottom);
		}
		height = height + layout.getVgap();

		return new Dimension((int) maxWidth, (int) height);
	}

	@Override
	public boolean isPageVisible(PdfViewerPanel container, int pageIndex, int currentIndex) {
		return false;
	}

	@Override
	public int getRowOfPage(int pageIndex) {
		return 1;
	}

	@Override
	public int getColumnOfPage(int pageIndex) {
		return 1;
	}

	@Override
	public boolean fitsZoomToAllPages() {
		return true;
	}
}
