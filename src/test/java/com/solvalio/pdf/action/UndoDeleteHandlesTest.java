package com.solvalio.pdf.action;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.SquareAnnotation;

import jobs.JobRun;

/**
 * A selected square that is deleted and brought back by Undo comes back unselected: it shows no
 * selection handles that a click elsewhere cannot take away. Its view needs a display.
 */
@Tag("display")
class UndoDeleteHandlesTest {

	@TempDir
	File dir;

	@Test
	void undoneDeleteShowsNoHandles() throws Exception {
		// The square's view needs a display, so the test is skipped when running headless.
		assumeFalse(GraphicsEnvironment.isHeadless());
		NotesViewer viewer = new NotesViewer();
		viewer.openFile(JobRun.textPdf(new File(dir, "one.pdf"), "one").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		SquareAnnotation square = new SquareAnnotation(792, ((ProcessDocument) viewer.getDocument()).getResourceManager());
		viewer.addAnnotation(square, 0, false);
		AbstractWidget view = (AbstractWidget) square.getComponent();
		viewer.getAnnotationList().selectAnnotation(view);
		// The square must be selected before the delete; otherwise the final check would prove
		// nothing about Undo.
		assertTrue(view.isHighlighted());

		viewer.getSidebar().removeSelectionAndRecord(false);
		viewer.getUndoManager().undo();

		// Undo puts the same view object back into a parent, so the earlier reference still points
		// at the restored square.
		assertTrue(view.getParent() != null);
		// Being highlighted is what shows the selection handles, so it must be off after Undo.
		assertFalse(view.isHighlighted());
	}
}
