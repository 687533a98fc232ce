/*
 * Shows one page at a time through a CardStackLayout on the viewer's content pane. Navigation
 * methods switch the visible card when needed and then scroll to the requested point.
 * getPageOffset reports the visible card as a one-based page number whatever the position.
 * getPageSize sizes the view from that one page, swapped for sideways rotation, scaled for the
 * screen and zoom, then padded with gaps and insets.
 */
package com.solvalio.viewer.layout;

import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ZoomableComponent;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

public class SinglePageLayout extends AbstractPageLayout {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getViewerMode() {
		return PdfViewerPanel.MODE_SINGLE_PAGE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void arrangePages(PdfViewerPanel viewer, int page) {
		Container pageContainer = viewer.getRootPane().getContentPane();
		CardStackLayout csl = (CardStackLayout) pageContainer.getLayout();
		//hide previous component and show component based on page
		csl.showCard(pageContainer, page, false);

		//lay out the container right away
		pageContainer.doLayout();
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
		Container pageContainer = viewer.getRootPane().getContentPane();
		CardStackLayout csl = (CardStackLayout) pageContainer.getLayout();
		// Cards are only switched and laid out when the page is not already the visible one, so
		// the component is in place before scrolling to it.
		if (page != csl.indexOfVisible(pageContainer)) {
			csl.showCard(pageContainer, page, false);
			csl.layoutContainer(pageContainer);
		}
		scrollToPoint((ZoomableComponent) viewer.getRootPane().getContentPane().getComponent(page), viewer
						.getScrollPane(), row, column, absolute);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void layoutPage(PdfViewerPanel viewer, int page, int row, int column) {
		Container pageContainer = viewer.getRootPane().getContentPane();
		CardStackLayout csl = (CardStackLayout) pageContainer.getLayout();
		if ( page != csl.indexOfVisible(pageContainer)) {
			csl.showCard(pageContainer, page, false);
			csl.layoutContainer(pageContainer);
		}
		// Same steps as layoutPageAligned with absolute set to false.
		scrollToPoint((ZoomableComponent)viewer.getRootPane().getContentPane().getComponent(page), viewer.getScrollPane(), row, column, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPageOffset(PdfViewerPanel viewer, int row) {
		Container pageContainer = viewer.getRootPane().getContentPane();
		CardStackLayout csl = (CardStackLayout) pageContainer.getLayout();

		// The row argument is ignored; the visible card's zero-based index plus one is the page
		// number.
		return csl.indexOfVisible(pageContainer) + 1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getPageZoom(PdfViewerPanel viewer, int pageNumber) {
		return computeFitPageZoom(viewer, pageNumber);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Dimension getPageSize(PdfViewerPanel viewer, int pageNumber, double zoom) {
		double pageWidth = 0;
		double pageHeight = 0;

		GapProvider glm = (GapProvider) viewer.getRootPane().getContentPane().getLayout();
		PageView pageView = (PageView) viewer.getRootPane().getContentPane().getComponent(pageNumber);
		IPDFPage page = pageView.getPage();

		pageWidth = page.getDisplayWidth();
		pageHeight = page.getDisplayHeight();
		
		// PI/2 or 3PI/2 radians give 90 after modulo 180 and swap width and height; 0 or PI give 0
		// and keep them.
		int pageRotation = (int) Math.floor((pageView.getRotation() / Math.PI * 180) + 0.5) % 180;
		if (pageRotation != 0) {
			pageWidth = page.getDisplayHeight();
			pageHeight = page.getDisplayWidth();
		}

		pageWidth *= ZoomableComponent.screenScale;
		pageHeight *= ZoomableComponent.screenScale;

		Insets pageInsets = pageView.getInsets();

		// zoom is a percentage, with a gap on both sides: a scaled width of 600 at zoom 50, a gap
		// of 10 and insets of 2 each gives 300 + 20 + 4 = 324.
		pageWidth = pageWidth * zoom / 100 + glm.getHgap() * 2 + pageInsets.left + pageInsets.right;
		pageHeight = pageHeight * zoom / 100 + glm.getVgap() * 2 + pageInsets.top + pageInsets.bottom;

		return new Dimension((int) pageWidth, (int) pageHeight);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPageVisible(PdfViewerPanel viewer, int page1, int page2) {
		// True only in layout modes 1 or 2, for two different pages whose components currently
		// differ in size.
		if ((viewer.getLayoutMode() == 1 || viewer.getLayoutMode() == 2) 
				&& page1 != page2 && !viewer.getPageComponent(page1).getSize().equals(viewer.getPageComponent(page2).getSize())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRowOfPage(int page) {
		return 1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getColumnOfPage(int page) {
		return 1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean fitsZoomToAllPages() {
		// Returns false, where FacingPageLayout returns true.
		return false;
	}

}
