package com.solvalio.pdf.ui;

import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rb.g.attachments.CommentsPanel;

/**
 * Refreshes the comments panel of a viewer for its current document
 */
public class DocumentRefresher {
	/**
	 * Refreshes the viewer's comments panel if a document is open
	 */
	public static void refreshDocument(PdfViewerPanel viewer) {
		IPDFDocument doc = viewer.getDocument();
		// With no open document there is nothing to refresh.
		if (doc != null) {
			refreshView(viewer, doc);
		}
	}
	
	/**
	 * Rebuilds the annotation panel for the given document
	 */
	private static void refreshView(PdfViewerPanel viewer, IPDFDocument doc) {
		// Refresh annotation panel
		CommentsPanel  commentsPanel = (CommentsPanel)viewer.getCommentsPanel();
		// Resets the panel to the current document before refreshing it.
		commentsPanel.setDocument(doc, null);
		// The panel is activated only while it is expanded and its policy allows it, and the view
		// mode is not 1.
		commentsPanel.setActive(commentsPanel.resolveActive(commentsPanel.isExpanded()) && viewer.getViewMode() != 1);
	}
}
