/*
 * Gives every ViewerListener callback an empty body, so a subclass overrides only the events it
 * cares about; being abstract, it is used only through subclasses.
 */
package com.solvalio.viewer.listener.history;

import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.viewer.listener.ViewerListener;

public abstract class ViewerListenerAdapter implements ViewerListener {

	@Override
	public void onPageChanged(PdfViewerPanel viewer, boolean byUserAction) {
		
	}

	@Override
	public void onDocumentOpened(PdfViewerPanel viewer) {
		
	}

	@Override
	public void onZoomChanged(PdfViewerPanel viewer) {
		
	}

	@Override
	public void onDocumentClosed(PdfViewerPanel viewer) {
		
	}

	@Override
	public void onLayoutChanged(PdfViewerPanel viewer) {
		
	}

}
