package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import com.solvalio.rb.g.attachments.SecurityPanel;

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

	@Test
	void signedDocumentIsNotShownAsUnsecured() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the side panes need a display"); //$NON-NLS-1$
		File pdf = dir.resolve("signed.pdf").toFile(); //$NON-NLS-1$
		Files.write(pdf.toPath(), JobRun.pdfBytes("<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R] /SigFlags 3 >> >>", //$NON-NLS-1$
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [4 0 R] >>", //$NON-NLS-1$ //$NON-NLS-2$
				"<< /Type /Annot /Subtype /Widget /FT /Sig /T (sig) /V 5 0 R /Rect [0 0 0 0] /P 3 0 R /F 4 >>", //$NON-NLS-1$
				"<< /Type /Sig /Filter /Adobe.PPKLite /SubFilter /adbe.pkcs7.detached /ByteRange [0 10 20 10] /Contents <3082000130> >>")); //$NON-NLS-1$
		NotesViewer viewer = new NotesViewer();
		viewer.openFile(pdf.getPath());
		// the security pane lists the signature under "secured with", so it does not also say "no security"
		assertFalse(((SecurityPanel) viewer.getSecurityPane()).isNoSecurityShown());
	}
}
