package com.solvalio.n.undo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.AnnotationFactory;
import com.solvalio.pdf.annotation.RedactAnnotation;

import jobs.JobRun;

/**
 * Overlay text set on a drawn redaction mark in its properties dialog is drawn on the page when
 * the redactions are applied.
 */
class RedactOverlayTextTest {

	@TempDir
	Path dir;

	@Test
	void overlayTextSetInDialogIsDrawnOnAppliedPage() throws Exception {
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(JobRun.textPdf(dir.resolve("in.pdf").toFile(), "Secret").getPath(), null); //$NON-NLS-1$ //$NON-NLS-2$
		PdfPage page = doc.getPage(0);
		// The mark covers the quadrilaterals of the first match for Secret, so applying it takes
		// that word out of the page text.
		RedactAnnotation mark = (RedactAnnotation) ((AnnotationFactory) doc.getAnnotationFactory())
				.createRedact("Redaction", new Vector<Point2D[]>(page.findText("Secret", false, false).get(0).getPDFQuadrilaterals())); //$NON-NLS-1$ //$NON-NLS-2$
		// as the redaction tool makes it: black fill, white Helvetica text
		mark.setInteriorColor(Color.black);
		mark.setDefaultFont("Helvetica", 12); //$NON-NLS-1$
		mark.setTextColor(Color.white);
		page.addAnnotation(mark);
		// drawn on screen, which makes its appearance, before and after the dialog's change
		mark.paint(new BufferedImage(60, 30, BufferedImage.TYPE_INT_ARGB).createGraphics());

		Map<String, Object> changes = new HashMap<String, Object>();
		changes.put(AnnotationPropertyEdit.OVERLAY_TEXT, "Gone"); //$NON-NLS-1$
		// It is executed directly rather than through the undo manager; only its effect on the
		// mark is checked.
		new AnnotationPropertyEdit(mark, viewer, 0, false, changes).execute();
		mark.paint(new BufferedImage(60, 30, BufferedImage.TYPE_INT_ARGB).createGraphics());
		// The mark must be applied, because the checks below read the page text left after it.
		assertTrue(page.applyRedactions());

		// The page's own text must lose Secret and gain the overlay text Gone.
		String text = page.getTextLayer().getPlainText();
		assertFalse(text.contains("Secret"), text); //$NON-NLS-1$
		assertTrue(text.contains("Gone"), text); //$NON-NLS-1$
	}
}
