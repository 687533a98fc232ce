/*
 * Makes a selection tool. Activating it sets two client-property flags on the viewer, and
 * cancelling clears them and the current selection. Each press also clears the selection before
 * the inherited handling runs. hitTest leaves clicks on buttons and annotation components to those
 * components.
 */
package com.solvalio.annotation.tool;

import com.solvalio.annotation.ui.AnnotationCapable;
import com.solvalio.annotation.ui.SelectionController;
import com.solvalio.pdf.action.ButtonWidget;
import com.solvalio.pdf.action.AnnotationComponent;
import com.solvalio.pdf.io.ClientProperties;
import com.solvalio.pdf.ui.OverlayPanel;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.event.MouseEvent;

public class SelectTool extends AddAnnotationTool {
	public SelectTool(AnnotationCapable view, boolean persistent) {
		super(view, persistent);
	}
	
	@Override
	public void activate(PdfViewerPanel view, OverlayPanel layer, boolean mergeAnnots) {
		super.activate(view, layer, mergeAnnots);
		ClientProperties.setFlagG(view, Boolean.TRUE);
		ClientProperties.setFlagS(view, Boolean.TRUE);
	}
	
	@Override
	public void cancel() {
		super.cancel();
		ClientProperties.setFlagG(view, Boolean.FALSE);
		ClientProperties.setFlagS(view, Boolean.FALSE);
		view.getSelectionController().clearSelection();
	}
	
	@Override
	protected AddAnnotationTool copyFor(AnnotationCapable newView) {
		return new SelectTool(newView, persist);
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		// The selection is cleared first, so the inherited press handling starts from an empty
		// selection.
		view.getSelectionController().clearSelection();
		super.mousePressed(e);
	}

	@Override
	public boolean canEdit() {
		return true;
	}

	@Override
	public boolean hitTest(int theX, int theY) {
		// Points outside the overlay never count as a hit.
		if (theX < 0 || theX >= overlay.getWidth() ||
		    theY < 0 || theY >= overlay.getHeight()) {
			return false;
		}
		
		Component comp = componentAt(theX, theY);
		// A button widget or its child, or an annotation component up to two levels above the
		// point, makes hitTest return false.
		if (comp != null && (
				comp instanceof ButtonWidget ||
				comp.getParent() instanceof ButtonWidget ||
				comp instanceof AnnotationComponent ||
				comp.getParent() instanceof AnnotationComponent ||
				comp.getParent().getParent() instanceof AnnotationComponent)) {
			return false;
		}
		// For any other point inside the overlay, the result depends only on the overlay's own
		// check.
		return overlay.isPointOverOverlay(theX, theY);
	}
}
