/*
 * Contract for on-page annotation shapes: each exposes its parent and bounds, refreshes itself
 * from a page view and viewer panel, and tracks selection; a round-capped one-unit stroke is
 * shared.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.Rectangle;

public interface AnnotationShape {
	static BasicStroke DEFAULT_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f);
	
	Container getParent();
	Rectangle getBounds();

	void updateFrom(PageView pageView, PdfViewerPanel pdfViewerPanel) throws PDFException;
	boolean isInSelection();
	void setInSelection(boolean inSelection);
}
