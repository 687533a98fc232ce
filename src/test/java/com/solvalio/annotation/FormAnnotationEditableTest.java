/*
 * Loads a form PDF from JobRun.formPdf into NotesViewer, adds a new square annotation to page 0,
 * and checks that PermissionChecks allows changing it in that document.
 */
package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.io.PermissionChecks;

import jobs.JobRun;

/**
 * A comment added to a PDF with a fillable (unsigned) form can be moved, cut and deleted.
 */
class FormAnnotationEditableTest {

	@TempDir
	Path dir;

	@Test
	void squareInAFormDocumentCanBeChanged() throws Exception {
		// formPdf returns the file it wrote, so its path can be passed straight to the viewer.
		File in = JobRun.formPdf(dir.resolve("form.pdf").toFile()); //$NON-NLS-1$
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(in.getPath(), null);
		SquareAnnotation square = new SquareAnnotation(792, doc.getResourceManager());
		((PdfPage) doc.getIPage(0)).addAnnotation(square);
		assertTrue(PermissionChecks.canChangeAnnotation(square, doc));
	}
}
