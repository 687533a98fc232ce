package com.solvalio.viewer.listener;

import com.solvalio.viewer.PdfViewerPanel;

/**
 * Callbacks from PdfViewerPanel; ViewerListenerAdapter gives empty defaults for implementers
 * needing only some events.
 */
public interface ViewerListener {

	/**
	 * This method will be called by the <code>PdfViewerPanel</code> when the current page changed.
	 * @param viewer the viewer that invoked this method.
	 * @param byUserAction true if the change came from a user action.
	 */
	void onPageChanged(PdfViewerPanel viewer, boolean byUserAction);

	/**
	 * This method will be called by the <code>PdfViewerPanel</code> when a document was opened.
	 * @param viewer the viewer that invoked this method.
	 */
	void onDocumentOpened(PdfViewerPanel viewer);
	
	/**
	 * This method will be called by the <code>PdfViewerPanel</code> when the document is closed.
	 * @param viewer the viewer that invoked this method.
	 */
	void onDocumentClosed(PdfViewerPanel viewer);

	/**
	 * This method will be called by the <code>PdfViewerPanel</code> when the zoom of the viewer changed.
	 * @param viewer the viewer that invoked this method.
	 */
	void onZoomChanged(PdfViewerPanel viewer);

	/**
	 * This method will be called by the <code>PdfViewerPanel</code> when the layout of the viewer changed.
	 * @param viewer the viewer that invoked this method.
	 */
	void onLayoutChanged(PdfViewerPanel viewer);
}
