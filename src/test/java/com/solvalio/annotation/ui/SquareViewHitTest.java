/*
 * Opens a one-page PDF in a NotesViewer, adds a red-filled square turned by 30 degrees, and asks
 * the square's Swing view whether the view's centre is a hit. The test is skipped when there is no
 * display, because the view is a Swing component.
 */
package com.solvalio.annotation.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.JComponent;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.SquareAnnotation;

import jobs.JobRun;

/**
 * A turned square is hit where it is drawn: a filled one in its middle. Its view needs a display.
 */
@Tag("display")
class SquareViewHitTest {

	@TempDir
	File dir;

	@Test
	void turnedFilledSquareIsHitInItsMiddle() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		NotesViewer viewer = new NotesViewer();
		viewer.openFile(JobRun.textPdf(new File(dir, "one.pdf"), "one").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		SquareAnnotation square = new SquareAnnotation(792, ((ProcessDocument) viewer.getDocument()).getResourceManager());
		square.setBounds(new Rectangle2D.Double(100, 100, 200, 200));
		// The interior colour makes the square filled, so its middle, and not just its outline,
		// should count as a hit.
		square.setInteriorColor(Color.RED);
		square.setRotation(30);
		viewer.addAnnotation(square, 0, false);
		JComponent view = (JComponent) square.getComponent();

		// The point tested is the centre of the view in its own coordinates, half its width and
		// half its height.
		assertTrue(view.contains(view.getWidth() / 2, view.getHeight() / 2));
	}
}
