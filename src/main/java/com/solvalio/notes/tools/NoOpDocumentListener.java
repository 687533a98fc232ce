package com.solvalio.notes.tools;

import com.solvalio.annotation.DocumentEventListener;
import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.dom.IPDFPage;

import java.io.File;

/**
 * Adapter for DocumentEventListener: every event is ignored, so a listener overrides only the
 * events it cares about.
 */
public class NoOpDocumentListener implements DocumentEventListener {
	/**
	 * Every body is empty, so an override never needs to call super.
	 */
	@Override
	public void onSaved(NotesViewer notesViewer, String fileId, File destination) {
		// ignored by default
	}

	@Override
	public void onExported(NotesViewer notesViewer, String fileId, File destination) {
		// ignored by default
	}

	@Override
	public void onClosed(NotesViewer notesViewer) {
		// ignored by default
	}

	@Override
	public void onPageChanged(NotesViewer notesViewer, Annotation annotation, IPDFPage source, int newLocation) {
		// ignored by default
	}

	@Override
	public void onPageRemoved(NotesViewer notesViewer, Annotation annotation, int offset) {
		// ignored by default
	}

	@Override
	public void onPageAdded(NotesViewer notesViewer, Annotation annotation, int offset) {
		// ignored by default
	}
}
