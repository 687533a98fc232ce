/*
 * A comments menu variant that routes annotation clicks to a lazily made ApplyRedactionsMenu and
 * accepts only RedactionClickHandler components. It opens a redaction properties dialog for a
 * group of annotations.
 */
package com.solvalio.editor.panel.bookmark;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.contextmenu.AnnotationContextMenu;
import com.solvalio.comments.menu.CommentsMenu;
import com.solvalio.editor.menu.popup.ApplyRedactionsMenu;
import com.solvalio.overlay.RedactPropertiesController;
import com.solvalio.overlay.RedactionClickHandler;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.ui.BasePaneTool;
import com.solvalio.pdf.ui.CollapsibleSplitPane;
import com.solvalio.viewer.PdfViewerPanel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AnnotationListPanel extends CommentsMenu {

	public AnnotationListPanel(PdfViewerPanel viewer, BasePaneTool bookmarkPane, JPanel thumbPanel, CollapsibleSplitPane wrapperPanel) {
		super(viewer, bookmarkPane, thumbPanel, wrapperPanel);
	}

	private ApplyRedactionsMenu getController() {
		// The inherited settings field holds the controller. It is built on first use from app
		// cast to NotesViewer, so app must be one.
		if (settings == null) {
			settings = new ApplyRedactionsMenu((NotesViewer) app);
		}
		return (ApplyRedactionsMenu) settings;
	}

	@Override
	public AnnotationContextMenu getViewerModel() {
		return getController().getMenu();
	}

	public void handleClick(AbstractWidget annot, MouseEvent me) {
		getController().showContextMenu(annot, me);
	}
	
	@Override
	public boolean canHandle(Component comp) {
		return comp instanceof RedactionClickHandler;
	}

	@Override
	public void showDialog(Vector annots, NotesViewer viewer) {
		// The first entry of annots must be an AbstractWidget, because its window owns the dialog;
		// an empty vector makes get(0) throw.
		new RedactPropertiesController().showDialog(SwingUtilities.windowForComponent(((AbstractWidget) annots.get(0))), viewer, annots);
	}

}
