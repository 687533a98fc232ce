package com.solvalio.viewer.layout;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JScrollPane;

/**
 * Base for page layouts: arranges PageView components of the viewer's content pane and derives fit
 * zooms and scroll positions from their display sizes, rotation, insets and the layout's gaps.
 */
public abstract class AbstractPageLayout {
	
	abstract public int getViewerMode();

	/**
	 * Arranges the pages according to the current layout.
	 * @param viewer the viewer for which the pages should be relayed out.
	 */
	abstract public void arrangePages(PdfViewerPanel viewer, int pageIndex);
	
	abstract public int getPageOffset(PdfViewerPanel viewer, int pageIndex);
	
	abstract public int getRowOfPage(int pageIndex);
	
	abstract public int getColumnOfPage(int pageIndex);

	/**
	 * Moves the given page into view in the scroll pane
	 * @param viewer the viewer in which the page should be shown
	 * @param pageIndex the index of the page (zero based)
	 * @param pixelOffsetX the x offset from the top-left of the page in pixels of the zoom level of the viewer
	 * @param pixelOffsetY the y offset from the top-left of the page in pixels of the zoom level of the viewer
	 */
	abstract public void placePage(PdfViewerPanel viewer, int pageIndex, int pixelOffsetX, int pixelOffsetY);
	
	/**
	 * Lays out the page and pages aligned
	 * @param viewer the viewer in which the page should be laid out
	 * @param pageIndex the index of the page (zero based)
	 * @param pixelOffsetX the x offset from the top-left of the page in pixels of the zoom level of the viewer
	 * @param pixelOffsetY the y offset from the top-left of the page in pixels of the zoom level of the viewer
	 * @param resetZoom is the flag for resetting zoom level
	 */
	abstract public void layoutPageAligned(PdfViewerPanel viewer, int pageIndex, int pixelOffsetX, int pixelOffsetY, boolean resetZoom);
	
	/**
	 * Lays out the page.
	 * @param viewer the viewer in which the page should be laid out
	 * @param pageIndex the index of the page (zero based)
	 * @param pixelOffsetX the x offset from the top-left of the page in pixels of the zoom level of the viewer
	 * @param pixelOffsetY the y offset from the top-left of the page in pixels of the zoom level of the viewer
	 */
	abstract public void layoutPage(PdfViewerPanel viewer, int pageIndex, int pixelOffsetX, int pixelOffsetY);
	
	/**
	 * This method should return the current zoom level that will be used for the given page.
	 */
	abstract public double getPageZoom (PdfViewerPanel viewer, int pageIndex);
	
	protected abstract Dimension getPageSize (PdfViewerPanel viewer, int pageIndex, double zoom);
	
	public abstract boolean isPageVisible(PdfViewerPanel viewer, int pageIndex, int pageRotation);

	abstract public boolean fitsZoomToAllPages();

	/**
	 * Scrolls only on an axis where the scaled point lies outside the view; when centred the point
	 * is shifted to the middle of the view.
	 */
	protected void scrollToPoint (ZoomableComponent comp, JScrollPane scroll, int x, int y, boolean centred) {
		if (comp != null) {
			int xLoc = comp.getX() + (int) (x * (comp.getEffectiveScale()));
			int yLoc = comp.getY() + (int) (y * (comp.getEffectiveScale()));
			
			Rectangle viewRect = scroll.getViewport().getViewRect();
	        
			if (yLoc < viewRect.getY() || yLoc > viewRect.getMaxY()) {
				if (centred) {
					yLoc -= viewRect.height / 2;
				}
				scroll.getVerticalScrollBar().setValue(yLoc);
			}
			if (xLoc < viewRect.getX() || xLoc > viewRect.getMaxX()) {
				if (centred) {
					xLoc -= viewRect.width / 2;
				}
				scroll.getHorizontalScrollBar().setValue(xLoc);
			}
		}
	}

	/**
	 * Scroll panel to the location closest to the top-left corner defined.
	 */
	protected void scrollToPointWithOffset(ZoomableComponent comp, JScrollPane scroll, int x, int y, int topOffset, int leftOffset) {
		if (comp != null) {
			// An explicit y within the page overrides topOffset; likewise x overrides leftOffset.
			if (y != 0){
				topOffset = 0;
			}
			if (x != 0){
				leftOffset = 0;
			}
			
			int xLoc = comp.getX() + (int) (x * (comp.getEffectiveScale()) - leftOffset);
			int yLoc = comp.getY() + (int) (y * (comp.getEffectiveScale()) - topOffset);
    		scroll.getVerticalScrollBar().setValue(yLoc);
    		scroll.getHorizontalScrollBar().setValue(xLoc);
		}
	}
	
	/**
	 * Returns a zoom in percent. The first estimate sizes the page, and that size decides whether
	 * a scroll bar will appear or vanish; the available width or height is then corrected by the
	 * scroll bar's preferred size so the fit does not flip scroll bars on the next layout.
	 */
	protected double computeFitZoom(PdfViewerPanel viewer, int pageIndex, double width, double height, int paddingHorizontal, int paddingVertical) {
		Dimension availableSize = viewer.getScrollPane().getViewport().getExtentSize();
	
		double fitWidthPercentage = (availableSize.width - paddingHorizontal) / width;
		double fitPercentage = (availableSize.height - paddingVertical) / height;
		
		double zoom = fitWidthPercentage * 100;
		
		// Zoom mode 1 fits both dimensions, so the smaller ratio wins; other modes fit width only.
		if (viewer.getZoomMode() == 1) {
			zoom = Math.min(fitWidthPercentage, fitPercentage) * 100;
		}
		
		Dimension pageSize = getPageSize(viewer, pageIndex, zoom);
		
		boolean verticalScrollVisible = viewer.getScrollPane().getVerticalScrollBar().isVisible();
		boolean horizontalScrollVisible = viewer.getScrollPane().getHorizontalScrollBar().isVisible();
		
		// A vertical bar will appear once the page overflows, taking its width from the viewport;
		// in mode 2 the width fit is dropped for the height fit when the narrower page would then
		// fit vertically.
		if (!verticalScrollVisible && pageSize.height > availableSize.height){
			availableSize.width -= viewer.getScrollPane().getVerticalScrollBar().getPreferredSize().width;
			fitWidthPercentage = (availableSize.width - paddingHorizontal) / width;
			
			if (viewer.getZoomMode() == 2) {
				pageSize = getPageSize(viewer, pageIndex, fitWidthPercentage * 100);
				if (pageSize.height < availableSize.height){
					fitWidthPercentage = fitPercentage;
				}
			}
			
		}
		else if (verticalScrollVisible && pageSize.height < availableSize.height){
			availableSize.width += viewer.getScrollPane().getVerticalScrollBar().getPreferredSize().width;
			fitWidthPercentage = (availableSize.width - paddingHorizontal) / width;
			
			if (viewer.getZoomMode() == 2) {
				pageSize = getPageSize(viewer, pageIndex, fitWidthPercentage * 100);
				if (pageSize.height > availableSize.height){
					fitWidthPercentage = fitPercentage;
				}
			}
		}
		
		// Only the horizontal bar disappearing is handled; its height is returned to the available
		// height.
		if (horizontalScrollVisible && pageSize.width < availableSize.width){
			availableSize.height += viewer.getScrollPane().getHorizontalScrollBar().getPreferredSize().height;
			fitPercentage = (availableSize.height - paddingVertical) / height;
		}
		
		if (viewer.getZoomMode() == 1) 
			return Math.min(fitWidthPercentage, fitPercentage) * 100;
		
		return fitWidthPercentage * 100;
	}	
	
	/**
	 * @param pageIndex  0 based index of the page to be fit to page.
	 */
	protected double computeFitPageZoom(PdfViewerPanel viewer, int pageIndex) {
		int ncomponents = viewer.getRootPane().getContentPane().getComponentCount();
		if (pageIndex < 0 || pageIndex >= ncomponents) {
			throw new IllegalArgumentException ("Invalid page index");
		}
		
		PageView pageView = (PageView) viewer.getRootPane().getContentPane().getComponent(pageIndex);
		IPDFPage page = pageView.getShownPage();
		
		double pageWidth = page.getDisplayWidth();
		double pageHeight = page.getDisplayHeight();
		
		// Radians to degrees rounded to the nearest integer, e.g. 1.5708 rad becomes 90; an odd
		// multiple of 90 swaps width and height.
		int pageViewRotation = (int) Math.floor((pageView.getRotationRadians() / Math.PI * 180) + 0.5);
		
		if (pageViewRotation % 180 != 0){
			pageWidth = page.getDisplayHeight();
			pageHeight = page.getDisplayWidth();
		}
		
		// Widest page across the document, so one zoom fits every page; the height stays that of
		// the given page.
		if (this instanceof SinglePageMode) { // in single page mode we need to worry about all of the pages not just the given page
			for (int i=0; i<viewer.getRootPane().getContentPane().getComponentCount(); i++) {
				PageView curPageView = (PageView) viewer.getRootPane().getContentPane().getComponent(i);
				pageViewRotation = (int) Math.floor((curPageView.getRotationRadians() / Math.PI * 180) + 0.5);
				
				if (pageViewRotation % 180 != 0){
					double pageHeightAlt = curPageView.getShownPage().getDisplayHeight();
					pageWidth = Math.max(pageWidth, pageHeightAlt);
				}
				else{
					double pageWidthAlt = curPageView.getShownPage().getDisplayWidth();
					pageWidth = Math.max(pageWidth, pageWidthAlt);
				}
			}
		}
		
		double width = pageWidth * ZoomableComponent.screenScale;
		double height = pageHeight * ZoomableComponent.screenScale;
		
		GapProvider gapProvider = (GapProvider) viewer.getRootPane().getContentPane().getLayout();		
		
		// A gap on each side of the page, plus the page view's own insets.
		int horizontalMargins = 2 * gapProvider.getHgap();
		int verticalMargins = 2 * gapProvider.getVgap();
		
		Insets insets = pageView.getInsets();
		
		horizontalMargins += insets.left + insets.right;
		verticalMargins += insets.top + insets.bottom;
		
		
		return computeFitZoom(viewer, pageIndex, width, height, horizontalMargins, verticalMargins);
	}
	
	/**
	 * @param pageIndex 0 based index from one of the two pages being fit to page.
	 */
	protected double computeSpreadZoom(PdfViewerPanel viewer, int pageIndex, PageGrouping pageGrouping) {
		int ncomponents = viewer.getRootPane().getContentPane().getComponentCount();
		if (pageIndex < 0 || pageIndex >= ncomponents) {
			throw new IllegalArgumentException ("Invalid page index");
		}
		
		// The grouping is given one-based page numbers, hence pageIndex + 1.
		int	paginationStartIndex = pageGrouping.pairStartIndex(pageIndex + 1);
		int paginationEndIndex = pageGrouping.pairEndIndex(viewer, pageIndex + 1);
		
		PageView startView = (PageView) viewer.getRootPane().getContentPane().getComponent(paginationStartIndex);
		PageView endView = (PageView) viewer.getRootPane().getContentPane().getComponent(paginationEndIndex);
		
		double width;
		double height;
		
		if (fitsZoomToAllPages()) {
			width = 0;
			height = 0;
			
			// Steps two pages at a time over spreads; in MODE_COVER_CONTINUOUS the first step is
			// one, so page 0 forms its own group.
			for (int i = 0; i < viewer.getRootPane().getContentPane().getComponentCount(); i += i == 0 && getViewerMode() == PdfViewerPanel.MODE_COVER_CONTINUOUS ? 1 : 2) {
				double[] spreadSize = computeSpreadSize(viewer, i, pageGrouping);
				
				width = Math.max(width, spreadSize[0]);
				height = Math.max(height, spreadSize[1]);
			}
		} else {
			double[] spreadSize = computeSpreadSize(viewer, pageIndex, pageGrouping);
			
			width = spreadSize[0];
			height = spreadSize[1];
		}
		
		width *= ZoomableComponent.screenScale;
		height *= ZoomableComponent.screenScale;
		
		Insets startInsets = startView.getInsets();
		Insets endInsets = endView.getInsets();
		
		int horizontalMargins = startInsets.left + startInsets.right + endInsets.left + endInsets.right;
		// Pages sit side by side, so horizontal insets add while vertical insets take the larger.
		int verticalMargins = Math.max(startInsets.top + startInsets.bottom, endInsets.top + endInsets.bottom);
		
		GapProvider gapProvider = (GapProvider) viewer.getRootPane().getContentPane().getLayout();		
		// Three gaps: left, between and right of the two pages; the extra pixel keeps rounding
		// from overflowing the width.
		horizontalMargins += 3 * gapProvider.getHgap() + 1;
		verticalMargins += 2 * gapProvider.getVgap();
		
		return computeFitZoom(viewer, pageIndex, width, height, horizontalMargins, verticalMargins);
	}
	
	/**
	 * Returns {width, height} in unscaled display units of the spread starting at the pair
	 * containing pageIndex; widths add and the height is the taller page, each page swapped if
	 * rotated by 90 or 270 degrees.
	 */
	private double[] computeSpreadSize(PdfViewerPanel viewer, int pageIndex, PageGrouping pageGrouping) {
		int	paginationStartIndex = pageGrouping.pairStartIndex(pageIndex + 1);
		int paginationEndIndex = pageGrouping.pairEndIndex(viewer, pageIndex + 1);
		
		PageView startView = (PageView) viewer.getRootPane().getContentPane().getComponent(paginationStartIndex);
		IPDFPage startPage = startView.getShownPage();
		double startPageWidth = startPage.getDisplayWidth();
		double startPageHeight = startPage.getDisplayHeight();
		
		PageView endView = (PageView) viewer.getRootPane().getContentPane().getComponent(paginationEndIndex);
		IPDFPage endPage = endView.getShownPage();
		double endPageWidth = endPage.getDisplayWidth();
		double endPageHeight = endPage.getDisplayHeight();
	
		int pageViewRotation = (int) Math.floor((startView.getRotationRadians() / Math.PI * 180) + 0.5);
		if (pageViewRotation % 180 != 0){
			double pageHeight = startPageWidth;
			startPageWidth = startPageHeight;
			startPageHeight = pageHeight;
		}
		
		double width, height;

		pageViewRotation = (int) Math.floor((endView.getRotationRadians() / Math.PI * 180) + 0.5);
		if (pageViewRotation % 180 != 0){
			width = startPageWidth + endPageHeight;
			height = Math.max(startPageHeight, endPageWidth);
		}
		else{
			width = startPageWidth + endPageWidth;
			height = Math.max(startPageHeight, endPageHeight);
		}
		
		return new double[] { width, height };
	}
	
	/**
	 * Only in zoom mode 0 with a horizontal bar: right pages scroll to half the maximum, left
	 * pages to the start.
	 */
	protected void alignHorizontally(PdfViewerPanel viewer, int pageIndex) {
		if (viewer.getZoomMode() == 0 && viewer.getScrollPane().getHorizontalScrollBar().isVisible()) {
			if (isRightPageIndex(pageIndex)) {
				int scrollBarMaxX = viewer.getScrollPane().getHorizontalScrollBar().getMaximum();
				viewer.getScrollPane().getHorizontalScrollBar().setValue(scrollBarMaxX / 2);			
			} else {
				viewer.getScrollPane().getHorizontalScrollBar().setValue(0);
			}
		}		
	}

	/**
	 * @param decoratedPageIndex Page index. Number of page-1
	 * @return true when the page number (index + 1) is even
	 */
	public boolean isRightPageIndex(int decoratedPageIndex) {
		// Index 1 is page 2, even, thus a right page.
		if ((decoratedPageIndex + 1) % 2 == 0 ) {
				return true;
		}
		return false;
	}

}
