/*
 * Page view that creates a RedactionClickHandler for redaction annotations and leaves every other
 * annotation type to GridPageView.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.editing.GridPageView;
import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.rendering.watermark.PageRenderer;
import com.solvalio.overlay.RedactionClickHandler;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.annotation.RedactAnnotation;

import java.awt.geom.Point2D;

public class TextCreationTool extends GridPageView {

	public TextCreationTool(IPDFPage page, NotesViewer viewer, boolean selectAfterPlacing, PageRenderer renderer) {
		super(page, viewer, selectAfterPlacing, renderer);
	}
	
	@Override
	protected AbstractWidget createAnnotationComponent(PdfAnnotation annotation, Point2D mousePos, PdfViewerPanel viewer) {
		// Only RedactAnnotation instances take the redaction path; the mouse position and viewer
		// are passed on unchanged in both branches.
		if (annotation instanceof RedactAnnotation) {
			return new RedactionClickHandler((RedactAnnotation) annotation, mousePos, viewer);
		} else {
			return super.createAnnotationComponent(annotation, mousePos, viewer);
		}
	}
	
}
