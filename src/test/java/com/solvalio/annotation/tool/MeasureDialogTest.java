/*
 * Opens a text PDF in a NotesViewer inside a visible frame, switches on the Distance tool, and
 * drags a horizontal line across the first page view by sending mouse events to the overlay. It
 * then picks the visible MeasureDialog out of all open windows and checks the distance and angle
 * it shows. Each Swing step runs through invokeAndWait, so it has finished before the next one
 * starts. The finally block disposes every window so later display tests start without leftovers.
 */
package com.solvalio.annotation.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.ui.OverlayPanel;

import jobs.JobRun;

/**
 * A Distance line drawn in the viewer reaches the measurement dialog. MeasureDialog is a window:
 * this test runs in the surefire execution that has a display (.ci/run gives it Xvfb).
 */
@Tag("display")
class MeasureDialogTest {

	@TempDir
	Path dir;

	@Test
	void aDrawnDistanceIsShownInTheDialog() throws Exception {
		// Without a display neither the frame nor the dialog can be created, so the test is
		// skipped instead of failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "MeasureDialog needs a display"); //$NON-NLS-1$
		File in = JobRun.textPdf(dir.resolve("in.pdf").toFile(), "Measure"); //$NON-NLS-1$ //$NON-NLS-2$
		NotesViewer viewer = new NotesViewer();
		JFrame frame = new JFrame();
		try {
			viewer.loadFromPath(in.getPath(), null);
			SwingUtilities.invokeAndWait(() -> {
				frame.add(viewer);
				frame.setSize(1000, 800);
				frame.setVisible(true);
			});
			SwingUtilities.invokeAndWait(() -> viewer.getAnnotationToolbar().getDistanceButton().doClick());
			OverlayPanel overlay = viewer.getOverlay();
			// The press point is given in page-view coordinates and converted, because the events
			// go to the overlay, not to the page view.
			Point start = SwingUtilities.convertPoint(viewer.getPageView(1), 100, 100, overlay);
			// two inches (144 points) across the 612 points wide page as it is shown
			int length = viewer.getPageView(1).getWidth() * 144 / 612;
			SwingUtilities.invokeAndWait(() -> {
				mouse(overlay, MouseEvent.MOUSE_PRESSED, start.x, start.y);
				mouse(overlay, MouseEvent.MOUSE_DRAGGED, start.x + length, start.y);
			});
			MeasureDialog dialog = null;
			for (Window window : Window.getWindows())
				if (window instanceof MeasureDialog && window.isVisible())
					dialog = (MeasureDialog) window;
			assertEquals("2.00 in", dialog.getDistanceValue().getText()); //$NON-NLS-1$
			// The drag keeps y fixed, so the angle must read 0 degrees.
			assertEquals("0\u00b0", dialog.getAngleValue().getText()); //$NON-NLS-1$
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}

	/**
	 * The event is dispatched straight to the overlay with button 1 held and a click count of 1;
	 * callers do this inside invokeAndWait so it is handled on the event thread.
	 */
	private static void mouse(OverlayPanel overlay, int id, int x, int y) {
		overlay.dispatchEvent(new MouseEvent(overlay, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}
}
