package com.solvalio.pdf.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.SquareAnnotation;

import jobs.JobRun;

/**
 * Dragging the south-east handle of a square by 60 x 40 pixels makes it that much larger on the
 * page, at the zoom it is shown at. The handles are components: this test needs a display.
 */
@Tag("display")
class ResizeHandleTest {

	@TempDir
	Path dir;

	@Test
	void aDraggedCornerResizesTheSquare() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the handles need a display"); //$NON-NLS-1$
		File in = JobRun.textPdf(dir.resolve("in.pdf").toFile(), "Resize"); //$NON-NLS-1$ //$NON-NLS-2$
		NotesViewer viewer = new NotesViewer();
		JFrame frame = new JFrame();
		try {
			viewer.loadFromPath(in.getPath(), null);
			SwingUtilities.invokeAndWait(() -> {
				frame.add(viewer);
				frame.setSize(1000, 800);
				frame.setVisible(true);
			});
			SwingUtilities.invokeAndWait(() -> viewer.getAnnotationToolbar().getSquareButton().doClick());
			PageView page = viewer.getPageView(1);
			Component overlay = viewer.getOverlay();
			Point start = SwingUtilities.convertPoint(page, 100, 100, overlay);
			SwingUtilities.invokeAndWait(() -> {
				mouse(overlay, MouseEvent.MOUSE_PRESSED, start.x, start.y);
				mouse(overlay, MouseEvent.MOUSE_DRAGGED, start.x + 150, start.y + 150);
				mouse(overlay, MouseEvent.MOUSE_RELEASED, start.x + 150, start.y + 150);
			});
			AbstractWidget[] square = new AbstractWidget[1];
			ResizeHandle[] handle = new ResizeHandle[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Component c : page.getComponents())
					if (c instanceof AbstractWidget && ((AbstractWidget) c).getAnnotation() instanceof SquareAnnotation)
						square[0] = (AbstractWidget) c;
				// selected, as a click with the hand tool does: the handles are shown and placed
				square[0].setHighlighted(true);
				for (Component c : square[0].getComponents())
					if (c instanceof ResizeHandle && c.getCursor().getType() == Cursor.SE_RESIZE_CURSOR)
						handle[0] = (ResizeHandle) c;
			});
			assertNotNull(handle[0]);
			Rectangle2D before = square[0].getAnnotation().getBounds().getBounds2D();
			SwingUtilities.invokeAndWait(() -> {
				mouse(handle[0], MouseEvent.MOUSE_PRESSED, 3, 3);
				mouse(handle[0], MouseEvent.MOUSE_DRAGGED, 33, 23);
				mouse(handle[0], MouseEvent.MOUSE_DRAGGED, 63, 43);
				mouse(handle[0], MouseEvent.MOUSE_RELEASED, 63, 43);
			});
			Rectangle2D after = square[0].getAnnotation().getBounds();
			// pixels per point of the page as it is shown; a handle is a few pixels, hence the delta
			double scale = page.getWidth() / 612.0;
			assertEquals(60 / scale, after.getWidth() - before.getWidth(), 4 / scale);
			assertEquals(40 / scale, after.getHeight() - before.getHeight(), 4 / scale);
			assertEquals(before.getX(), after.getX(), 0.01);
			assertEquals(before.getY(), after.getY(), 0.01);
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}

	private static void mouse(Component target, int id, int x, int y) {
		target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}
}
