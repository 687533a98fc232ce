package com.solvalio.pdf.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.n.undo.DeleteAnnotationsEdit;
import com.solvalio.pdf.annotations.Annotation;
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
		assumeFalse(GraphicsEnvironment.isHeadless());
		NotesViewer viewer = new NotesViewer();
		viewer.openFile(JobRun.textPdf(new File(dir, "one.pdf"), "one").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		SquareAnnotation square = new SquareAnnotation(792, ((ProcessDocument) viewer.getDocument()).getResourceManager());
		viewer.addAnnotation(square, 0, false);
		AbstractWidget view = (AbstractWidget) square.getComponent();
		viewer.getAnnotationList().selectAnnotation(view);
		assertTrue(view.isHighlighted());

		viewer.getSidebar().removeSelectionAndRecord(false);
		viewer.getUndoManager().undo();

		assertTrue(view.getParent() != null);
		assertFalse(view.isHighlighted());
	}

	/**
	 * A field with a calculate script that is not in the form's calculation order (no CO), deleted
	 * with a note: Undo puts both back on the page.
	 */
	@Test
	void undoPutsBackACalculatedFieldOutsideTheCalculationOrder() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File in = new File(dir, "calc.pdf"); //$NON-NLS-1$
		Files.write(in.toPath(), JobRun.pdfBytes("<< /Type /Catalog /Pages 2 0 R /AcroForm << /Fields [4 0 R] >> >>", //$NON-NLS-1$
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>", //$NON-NLS-1$
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Annots [4 0 R 5 0 R] >>", //$NON-NLS-1$
				"<< /Type /Annot /Subtype /Widget /FT /Tx /T (total) /Rect [100 700 300 720] /P 3 0 R /AA << /C << /S /JavaScript /JS (event.value = 1;) >> >> >>", //$NON-NLS-1$
				"<< /Type /Annot /Subtype /Text /Rect [100 600 120 620] /P 3 0 R >>")); //$NON-NLS-1$
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(in.getPath(), null);
		PdfPage page = (PdfPage) doc.getIPage(0);
		DeleteAnnotationsEdit edit = new DeleteAnnotationsEdit(new Vector<Annotation>(page.getAnnotations()), viewer, 0);
		edit.execute();
		edit.undo();
		assertEquals(2, page.getAnnotations().size());
	}
}
