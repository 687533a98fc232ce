package com.solvalio.n.undo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.BasicStroke;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.SquareAnnotation;

import jobs.JobRun;

/**
 * Undo of a properties change that makes a solid square dashed brings back its solid stroke, not
 * the dash that setting the dashed border style put in place on the way.
 */
class PropertyEditStrokeTest {

	@TempDir
	Path dir;

	@Test
	void undoOfDashedStyleRestoresSolidStroke() throws Exception {
		NotesViewer viewer = new NotesViewer();
		ProcessDocument doc = viewer.loadFromPath(JobRun.textPdf(dir.resolve("in.pdf").toFile(), "Square").getPath(), null); //$NON-NLS-1$ //$NON-NLS-2$
		SquareAnnotation square = new SquareAnnotation(792, doc.getResourceManager());
		// This is the solid 1 pt stroke undo must restore; it has no dash array.
		square.setStroke(new BasicStroke(1));

		Map<String, Object> changes = new HashMap<String, Object>();
		// as the shape properties dialog records a dashed style of width 4
		changes.put(AnnotationPropertyEdit.BORDER_STYLE, 'D');
		// The dash is 4 on and 4 off at width 4; 10 is the BasicStroke default miter limit.
		changes.put(AnnotationPropertyEdit.STROKE, new BasicStroke(4, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f }, 0f));
		AnnotationPropertyEdit edit = new AnnotationPropertyEdit(square, viewer, 0, false, changes);
		edit.execute();
		// Undo must restore the stroke from before both changes, whatever order the HashMap hands
		// the border style and the stroke to the edit.
		edit.undo();

		assertNull(square.getStroke().getDashArray());
		assertEquals(1f, square.getStroke().getLineWidth());
	}
}
