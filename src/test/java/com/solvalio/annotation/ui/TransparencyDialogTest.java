/*
 * The first test writes a highlight with /CA 0.5 through PDFBox and opens the markup edit dialog
 * for it in a NotesViewer that is never shown. It checks the spinner value and that OK keeps the
 * opacity. The second test opens a file with openFile, creates a redaction through the document's
 * annotation factory, adds it to the viewer, and opens the general properties dialog with it as
 * the selection. It passes once a BaseDialog is visible. Both tests post the dialog with
 * invokeLater, poll the window list on the event thread, and dispose every window at the end.
 */
package com.solvalio.annotation.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.AbstractAnnotation;
import com.solvalio.pdf.annotation.AnnotationFactory;
import com.solvalio.pdf.annotation.RedactAnnotation;
import com.solvalio.pdf.annotations.AnnotationWrapper;

import jobs.JobRun;

/**
 * A highlight with /CA 0.5 shows transparency 50 in its properties dialog, and OK leaves its
 * opacity at 0.5. The dialog is a window: this test runs in the surefire execution that has a
 * display.
 */
@Tag("display")
class TransparencyDialogTest {

	@TempDir
	Path dir;

	@Test
	void highlightKeepsItsOpacity() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the properties dialog needs a display"); //$NON-NLS-1$
		File in = JobRun.textPdf(dir.resolve("text.pdf").toFile(), "Highlight"); //$NON-NLS-1$ //$NON-NLS-2$
		File highlight = dir.resolve("highlight.pdf").toFile(); //$NON-NLS-1$
		try (PDDocument doc = Loader.loadPDF(in)) {
			COSDictionary dict = new COSDictionary();
			dict.setName(COSName.TYPE, "Annot"); //$NON-NLS-1$
			dict.setName(COSName.SUBTYPE, "Highlight"); //$NON-NLS-1$
			COSArray yellow = new COSArray();
			yellow.add(new COSFloat(1));
			yellow.add(new COSFloat(1));
			yellow.add(new COSFloat(0));
			dict.setItem(COSName.C, yellow);
			// /CA is the constant opacity the test expects to survive the dialog unchanged.
			dict.setItem(COSName.CA, new COSFloat(0.5f));
			COSArray quadPoints = new COSArray();
			// One quadrilateral whose corners run from 100 to 360 across and 595 to 625 up,
			// matching the rectangle set below.
			for (float f : new float[] { 100, 625, 360, 625, 100, 595, 360, 595 })
				quadPoints.add(new COSFloat(f));
			dict.setItem(COSName.getPDFName("QuadPoints"), quadPoints); //$NON-NLS-1$
			PDAnnotation annotation = PDAnnotation.createAnnotation(dict);
			annotation.setRectangle(new PDRectangle(100, 595, 260, 30));
			doc.getPage(0).getAnnotations().add(annotation);
			doc.save(highlight);
		}
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(highlight.getPath(), null);
		AbstractAnnotation ann = (AbstractAnnotation) ((PdfPage) doc.getIPage(0)).getAnnotations().get(0);
		// The 0.001 tolerance allows for float rounding while the value goes through the file.
		assertEquals(0.5f, ann.getConstantOpacity(), 0.001f);
		try {
			// Posted with invokeLater so a blocking dialog cannot hold up the test thread; the
			// loop below waits up to about ten seconds.
			SwingUtilities.invokeLater(() -> new MarkupDialog().showEditDialog(null, viewer, 0, true, ann, "Highlight")); //$NON-NLS-1$
			MarkUpTypeDialog[] dialog = new MarkUpTypeDialog[1];
			for (int i = 0; i < 100 && dialog[0] == null; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows())
						if (window instanceof MarkUpTypeDialog && window.isVisible())
							dialog[0] = (MarkUpTypeDialog) window;
				});
			}
			assertNotNull(dialog[0]);
			SwingUtilities.invokeAndWait(() -> {
				// Opacity 0.5 must appear as 50 in getZoomSpinner. The value is read through
				// Number, so the check holds for any numeric spinner model.
				assertEquals(50, ((Number) dialog[0].getZoomSpinner().getValue()).intValue());
				dialog[0].getOkButton().doClick();
			});
			// After OK the opacity must still be 0.5.
			assertEquals(0.5f, ann.getConstantOpacity(), 0.001f);
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}

	@Test
	void redactionPropertiesOpen() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the properties dialog needs a display"); //$NON-NLS-1$
		NotesViewer viewer = new NotesViewer();
		viewer.openFile(JobRun.textPdf(dir.resolve("text.pdf").toFile(), "Secret").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		ProcessDocument doc = (ProcessDocument) viewer.getDocument();
		// The factory is reached through a cast, and its result is cast to RedactAnnotation.
		RedactAnnotation mark = (RedactAnnotation) ((AnnotationFactory) doc.getAnnotationFactory()).createRedact("Redaction"); //$NON-NLS-1$
		mark.setDefaultFont("Helvetica", 12); // as the redaction tool makes it //$NON-NLS-1$
		viewer.addAnnotation(mark, 0, false);
		Vector<AnnotationWrapper> selection = new Vector<AnnotationWrapper>();
		// The dialog takes the selection as wrappers, so the annotation's component is added
		// rather than the annotation itself.
		selection.add((AnnotationWrapper) mark.getComponent());
		try {
			// as the annotation menu's Properties item opens it
			SwingUtilities.invokeLater(() -> new AnnotationPropertiesDialog2().showDialog(null, viewer, selection));
			BaseDialog[] dialog = new BaseDialog[1];
			for (int i = 0; i < 100 && dialog[0] == null; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows())
						if (window instanceof BaseDialog && window.isVisible())
							dialog[0] = (BaseDialog) window;
				});
			}
			// This test only checks that the dialog opens. An exception in the posted task does
			// not reach this thread, so a failure shows up as no visible dialog.
			assertNotNull(dialog[0]);
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}
}
