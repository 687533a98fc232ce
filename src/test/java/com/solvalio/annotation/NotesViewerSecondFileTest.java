package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.n.undo.AddAnnotationsCommand;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annotations.Annotation;

import jobs.JobRun;

/**
 * Opening a second file in the notes viewer (toolbar Open) closes the first with the comments pane
 * in place, and shows the second with no undo history of the first; Clear leaves no document and
 * an empty comments pane.
 */
class NotesViewerSecondFileTest {

	@TempDir
	Path dir;

	@Test
	void secondFileIsShownAndClearClears() throws Exception {
		File first = JobRun.textPdf(dir.resolve("first.pdf").toFile(), "First");
		File second = JobRun.textPdf(dir.resolve("second.pdf").toFile(), "Second one", "Second two");
		NotesViewer viewer = new NotesViewer();
		viewer.getCommentsPanel();
		viewer.openFile(first.getPath());
		ProcessDocument doc = (ProcessDocument) viewer.getDocument();
		Vector<Annotation> square = new Vector<Annotation>();
		square.add(new SquareAnnotation(792, doc.getResourceManager()));
		viewer.getUndoManager().record(new AddAnnotationsCommand(square, viewer, 0, false));
		viewer.openFile(second.getPath());
		assertFalse(viewer.getUndoManager().canRedo() || viewer.getUndoManager().canUndo());
		assertEquals(second.getPath(), viewer.getCurrentFile().getPath());
		assertEquals(2, viewer.getPageCount());
		viewer.clearDocument();
		assertNull(viewer.getDocument());
		assertTrue(viewer.getCommentsPanel().isEmpty());
	}
}
