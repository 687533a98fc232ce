package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.rb.g.attachments.AttachmentPanel;

import jobs.JobRun;

/**
 * A file attached in the notes viewer's attachments pane is in the EmbeddedFiles of the saved
 * document. The side panes need a display: this test runs in the surefire execution that has
 * one.
 */
@Tag("display")
class NotesViewerAttachmentsTest {

	@TempDir
	Path dir;

	@Test
	void attachedFileIsSaved() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the side panes need a display"); //$NON-NLS-1$
		File pdf = JobRun.textPdf(dir.resolve("doc.pdf").toFile(), "Page one"); //$NON-NLS-1$ //$NON-NLS-2$
		File note = Files.writeString(dir.resolve("note.txt"), "attached text").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		NotesViewer viewer = new NotesViewer();
		viewer.openFile(pdf.getPath());
		AttachmentPanel pane = (AttachmentPanel) viewer.getAttachmentsPane();
		assertTrue(pane.getListener().attachFile(note));
		assertTrue(viewer.save());
		try (PDDocument saved = Loader.loadPDF(pdf)) {
			Map<String, PDComplexFileSpecification> files = saved.getDocumentCatalog().getNames().getEmbeddedFiles().getNames();
			assertEquals("[note.txt]", files.keySet().toString()); //$NON-NLS-1$
			assertEquals("attached text", new String(files.get("note.txt").getEmbeddedFile().toByteArray())); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
