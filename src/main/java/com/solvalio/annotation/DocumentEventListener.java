/*
 * Callback contract through which a NotesViewer reports saves, exports, closing and page
 * additions, removals or changes. Each method receives the viewer that raised the event, so one
 * listener can serve several viewers.
 */
package com.solvalio.annotation;

import com.solvalio.pdf.annotations.Annotation;
import com.solvalio.pdf.dom.IPDFPage;

import java.io.File;

public interface DocumentEventListener
{
	void onSaved(NotesViewer notesViewer, String fileId, File destination);

	void onExported(NotesViewer notesViewer, String fileId, File destination);

	void onClosed(NotesViewer notesViewer);

	void onPageChanged(NotesViewer notesViewer, Annotation annotation, IPDFPage source, int newLocation);

	void onPageRemoved(NotesViewer notesViewer, Annotation annotation, int offset);

	void onPageAdded(NotesViewer notesViewer, Annotation annotation, int offset);
}
