package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jobs.JobRun;

/**
 * Opening a second file in the notes viewer (toolbar Open) closes the first with the comments pane
 * in place, and shows the second; Clear leaves no document and an empty comments pane.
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
		viewer.openFile(second.getPath());
		assertEquals(second.getPath(), viewer.getCurrentFile().getPath());
		assertEquals(2, viewer.getPageCount());
		viewer.clearDocument();
		assertNull(viewer.getDocument());
		assertTrue(viewer.getCommentsPanel().isEmpty());
	}
}
