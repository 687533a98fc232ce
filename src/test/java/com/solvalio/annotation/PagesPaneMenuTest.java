package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.comments.menu.RotationToolbar;

import jobs.JobRun;

/**
 * The notes viewer's Pages pane: the thumbnails' menu rotates and deletes the selected pages, and
 * Save writes the result. The side panes need a display: this test runs in the surefire execution
 * that has one.
 */
@Tag("display")
class PagesPaneMenuTest {

	@TempDir
	Path dir;

	@Test
	void menuRotatesAndDeletesPages() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the side panes need a display"); //$NON-NLS-1$
		File file = JobRun.textPdf(dir.resolve("pages.pdf").toFile(), "One", "Two", "Three");
		NotesViewer viewer = new NotesViewer();
		viewer.openFile(file.getPath());
		RotationToolbar pane = (RotationToolbar) viewer.getPagesPane();
		// Page "Two" is rotated while it still has index 1. Deleting "One" afterwards makes that
		// rotated page the first of the two left.
		pane.getList().setSelectedIndex(1);
		pane.getRotationModel().getRotate180Item().doClick();
		pane.getList().setSelectedIndex(0);
		pane.getRotationModel().getDeletePageItem().doClick();
		assertEquals(2, viewer.getPageCount());
		assertTrue(viewer.save());

		// The file is read back from disk, so this checks what Save wrote, not the viewer's state
		// in memory.
		try (PDDocument saved = Loader.loadPDF(file)) {
			assertEquals(2, saved.getNumberOfPages());
			// The rotated "Two" is now page 1, and "Three" keeps its rotation of 0.
			assertEquals(180, saved.getPage(0).getRotation());
			assertEquals(0, saved.getPage(1).getRotation());
			PDFTextStripper text = new PDFTextStripper();
			// Only the first page's text is read, to show that "Two" and not "One" survived in
			// first place.
			text.setStartPage(1);
			text.setEndPage(1);
			assertEquals("Two", text.getText(saved).trim());
		}
	}
}
