package com.solvalio.n.undo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.SquareAnnotation;
import com.solvalio.pdf.annotations.Annotation;

import jobs.JobRun;

/**
 * Undo and Redo of a resize by a handle give the square its old and then its new shape size, as the
 * handle records it: the edit is made after the resize, with the bounds from before it; the
 * corners the handles are placed on follow. The square's view needs a display.
 */
@Tag("display")
class EditActionRedoTest {

	@TempDir
	File dir;

	@Test
	void redoOfResizeGivesTheNewShapeSize() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		NotesViewer viewer = new NotesViewer();
		viewer.openFile(JobRun.textPdf(new File(dir, "in.pdf"), "Resize").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		SquareAnnotation square = new SquareAnnotation(792, ((ProcessDocument) viewer.getDocument()).getResourceManager());
		square.setBounds(new Rectangle2D.Double(100, 100, 80, 60));
		viewer.addAnnotation(square, 0, false);
		Rectangle2D old = square.getLocalShapeBounds();
		EditAction resize = new EditAction(square, square.getComponent().getBounds(), viewer, old);
		square.setLocalShapeBounds(new Rectangle2D.Double(0, 0, 120, 90));

		resize.undo();
		assertEquals(old.getWidth(), square.getLocalShapeBounds().getWidth(), 0.01);
		resize.execute();
		assertEquals(120, square.getLocalShapeBounds().getWidth(), 0.01);
		assertEquals(90, square.getLocalShapeBounds().getHeight(), 0.01);
		// The selection handles are placed on these corners when the component's resize is handled.
		Point2D[] corners = square.getPoints();
		assertNotNull(corners);
		assertEquals(square.getBounds().getWidth(), corners[1].getX() - corners[0].getX(), 0.01);
	}

	@Test
	void redoneAddIsStillExportedAsPrintable() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		NotesViewer viewer = new NotesViewer();
		viewer.openFile(JobRun.textPdf(new File(dir, "in.pdf"), "Add").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		ProcessDocument doc = (ProcessDocument) viewer.getDocument();
		SquareAnnotation added = new SquareAnnotation(792, doc.getResourceManager());
		added.setBounds(new Rectangle2D.Double(100, 100, 80, 60));
		Vector<Annotation> square = new Vector<Annotation>();
		square.add(added);
		viewer.getUndoManager().execute(new AddAnnotationsCommand(square, viewer, 0, false));
		viewer.getUndoManager().undo();
		viewer.getUndoManager().redo();
		ByteArrayOutputStream xfdf = new ByteArrayOutputStream();
		doc.exportXfdf(xfdf, null);
		assertTrue(xfdf.toString("UTF-8").contains("flags=\"print\""), xfdf.toString("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
