/*
 * Swaps the popup menu of a widget-annotation drag handler for the signature handler's popup,
 * shown at the mouse position on the page view.
 */
package com.solvalio.annotation.ui;

import java.awt.event.MouseEvent;

import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.ui.toolhosts.SignatureToolbarHost;

public class ClickHandler extends DragHandler {

	public ClickHandler(AbstractWidget widgetAnnotation, PdfViewerPanel viewer) {
		super(widgetAnnotation, viewer);
	}

	/**
	 * Casts the footer bar to SignatureToolbarHost, so a footer bar of any other type throws
	 * ClassCastException.
	 */
	@Override
	protected void showPopupMenu(MouseEvent e) {
		((SignatureToolbarHost) viewerContext.getFooterBar()).getSignatureHandler().getPopupMenu().show(pageView, e.getX(), e.getY());
	}
}
