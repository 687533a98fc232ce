/*
 * Applies new rotation values to a set of pages as one undoable command and restores the saved
 * values on undo. The rotation arrays pair with the pages by index. Both directions capture the
 * current view, detach an active content edit tool, set the rotations, then lay out the document
 * again and return to the captured view.
 */
package com.solvalio.n.undo;

import com.solvalio.rb.command.AbstractCommand;
import com.solvalio.graphics.PdfPage;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.notes.tools.NoteLabels;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.GotoAction;
import com.solvalio.pdf.ui.DrawingTool;
import com.solvalio.edit.ContentEditTool;
import com.solvalio.pdf.ui.OverlayPanel;

public class RotatePageEdit extends AbstractCommand {
	private final NotesViewer document;
	private final PdfPage[] pages;
	private final int[] oldRotations;
	private final int[] newRotations;

	public RotatePageEdit(NotesViewer document, PdfPage[] pages, int[] oldRotations, int[] newRotations) {
		this.document = document;
		this.pages = pages;
		this.oldRotations = oldRotations;
		this.newRotations = newRotations;
	}

	@Override
	public void execute() throws PDFException {
		// The view is captured before rotating so that showDestination can return to it after
		// refreshDocument has laid out the pages again.
		GotoAction view = document.captureViewState();
		refreshGlassPane();

		for (int i = 0; i < pages.length; i++) {
			pages[i].setRotation(newRotations[i]);
		}

		// the pages and thumbnails are laid out again for the changed page sizes
		document.refreshDocument();
		document.showDestination(view);
	}

	@Override
	public void undo() throws PDFException {
		GotoAction view = document.captureViewState();
		refreshGlassPane();

		// Undo restores the old rotations from the last page to the first, the reverse of
		// execute's order.
		for (int i = pages.length - 1; i >= 0; i--) {
			pages[i].setRotation(oldRotations[i]);
		}

		document.refreshDocument();
		document.showDestination(view);
	}

	@Override
	public String getName() {
		return NoteLabels.translator.getString("RotatePage"); //$NON-NLS-1$
	}

	/**
	 * Only a ContentEditTool on the glass pane is detached; any other active tool is left as it
	 * is.
	 */
	private void refreshGlassPane() {
		DrawingTool currentTool = ((OverlayPanel) document.getRootPane().getGlassPane()).getTool();
		if (currentTool instanceof ContentEditTool) {
			currentTool.detach();
		}

	}
}
