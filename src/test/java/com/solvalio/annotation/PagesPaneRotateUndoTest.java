package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.comments.menu.RotationToolbar;

import jobs.JobRun;

/**
 * A rotation from the Pages pane goes through the viewer's undo manager: Undo and Redo turn the
 * pages back and forth, on screen and in the saved file; the zoom chosen stays.
 */
@Tag("display")
class PagesPaneRotateUndoTest {

	@TempDir
	Path dir;

	@Test
	void undoAndRedoTurnRotatedPages() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the side panes need a display"); //$NON-NLS-1$
		File file = JobRun.textPdf(dir.resolve("pages.pdf").toFile(), "One", "Two", "Three");
		NotesViewer viewer = new NotesViewer();
		viewer.openFile(file.getPath());
		RotationToolbar pane = (RotationToolbar) viewer.getPagesPane();
		// The zoom is set before the rotation so the check after the click shows that rotating
		// keeps the chosen zoom.
		viewer.setZoom(30);
		pane.getList().setSelectedIndices(new int[] { 0, 1 });
		pane.getRotationModel().getRotateCwItem().doClick();
		assertEquals(30, viewer.getZoom());
		viewer.getUndoManager().undo();
		// Page views are numbered from 1. A view taller than wide means the first page is upright
		// again after Undo.
		assertTrue(viewer.getPageView(1).getHeight() > viewer.getPageView(1).getWidth());
		assertTrue(viewer.save());
		assertRotations(file, 0, 0);
		viewer.getUndoManager().redo();
		// View 2 is the second page, turned by the same click. Wider than tall means it is at 90
		// again after Redo.
		assertTrue(viewer.getPageView(2).getWidth() > viewer.getPageView(2).getHeight());
		assertTrue(viewer.save());
		assertRotations(file, 90, 90);
	}

	/**
	 * The third page was never selected, so every save must leave its rotation at 0.
	 */
	private static void assertRotations(File file, int first, int second) throws Exception {
		try (PDDocument saved = Loader.loadPDF(file)) {
			assertEquals(first, saved.getPage(0).getRotation());
			assertEquals(second, saved.getPage(1).getRotation());
			assertEquals(0, saved.getPage(2).getRotation());
		}
	}
}
