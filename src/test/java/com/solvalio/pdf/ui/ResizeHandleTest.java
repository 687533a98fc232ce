package com.solvalio.pdf.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.action.AbstractWidget;
import com.solvalio.pdf.annotation.CircleAnnotation;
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
		// Without a display the test is skipped, not failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the handles need a display"); //$NON-NLS-1$
		JFrame frame = new JFrame();
		try {
			NotesViewer viewer = showNotes(frame);
			// With the square tool on, a press, drag and release on the overlay draws a square
			// from page pixel 100,100 to 250,250.
			SwingUtilities.invokeAndWait(() -> viewer.getAnnotationToolbar().getSquareButton().doClick());
			PageView page = viewer.getPageView(1);
			Component overlay = viewer.getOverlay();
			Point start = SwingUtilities.convertPoint(page, 100, 100, overlay);
			SwingUtilities.invokeAndWait(() -> {
				mouse(overlay, MouseEvent.MOUSE_PRESSED, start.x, start.y);
				mouse(overlay, MouseEvent.MOUSE_DRAGGED, start.x + 150, start.y + 150);
				mouse(overlay, MouseEvent.MOUSE_RELEASED, start.x + 150, start.y + 150);
			});
			// One-element arrays carry results out of the lambdas run on the event thread.
			AbstractWidget[] square = new AbstractWidget[1];
			ResizeHandle[] handle = new ResizeHandle[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Component c : page.getComponents())
					if (c instanceof AbstractWidget && ((AbstractWidget) c).getAnnotation() instanceof SquareAnnotation)
						square[0] = (AbstractWidget) c;
				// selected, as a click with the hand tool does: the handles are shown and placed
				square[0].setHighlighted(true);
				// The south-east handle is recognised by its cursor type.
				for (Component c : square[0].getComponents())
					if (c instanceof ResizeHandle && c.getCursor().getType() == Cursor.SE_RESIZE_CURSOR)
						handle[0] = (ResizeHandle) c;
			});
			assertNotNull(handle[0]);
			Rectangle2D before = square[0].getAnnotation().getBounds().getBounds2D();
			SwingUtilities.invokeAndWait(() -> {
				// Press at 3,3 inside the handle and drag in two steps to 63,43, a move of 60 x 40
				// pixels.
				mouse(handle[0], MouseEvent.MOUSE_PRESSED, 3, 3);
				mouse(handle[0], MouseEvent.MOUSE_DRAGGED, 33, 23);
				mouse(handle[0], MouseEvent.MOUSE_DRAGGED, 63, 43);
				mouse(handle[0], MouseEvent.MOUSE_RELEASED, 63, 43);
			});
			Rectangle2D after = square[0].getAnnotation().getBounds();
			// pixels per point of the page as it is shown; a handle is a few pixels, hence the delta
			double scale = page.getWidth() / 612.0;
			// A pixel delta divided by scale gives points on the page.
			assertEquals(60 / scale, after.getWidth() - before.getWidth(), 4 / scale);
			assertEquals(40 / scale, after.getHeight() - before.getHeight(), 4 / scale);
			// Dragging the south-east corner leaves the origin where it was.
			assertEquals(before.getX(), after.getX(), 0.01);
			assertEquals(before.getY(), after.getY(), 0.01);
		} finally {
			// Every window is disposed, even after a failed assertion, so no window outlives the
			// test.
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}

	/**
	 * A press on any pixel of a shown handle, and again right after a plain click on it, reaches the
	 * handle as a real press does (sent to the frame, Swing asks the views' contains): the drag
	 * resizes a square and a circle, they stay selected and the page does not scroll.
	 */
	@Test
	void aPressAnywhereOnAHandleResizesTheShape() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the handles need a display"); //$NON-NLS-1$
		JFrame frame = new JFrame();
		try {
			NotesViewer viewer = showNotes(frame);
			PageView page = viewer.getPageView(1);
			Component overlay = viewer.getOverlay();
			JToggleButton[] tools = { viewer.getAnnotationToolbar().getSquareButton(), viewer.getAnnotationToolbar().getCircleButton() };
			for (int i = 0; i < tools.length; i++) {
				JToggleButton tool = tools[i];
				// The shapes start 250 pixels apart and are 150 wide, so the square and the circle
				// do not overlap.
				Point start = SwingUtilities.convertPoint(page, 100 + 250 * i, 100, overlay);
				SwingUtilities.invokeAndWait(() -> {
					tool.doClick();
					mouse(overlay, MouseEvent.MOUSE_PRESSED, start.x, start.y);
					mouse(overlay, MouseEvent.MOUSE_DRAGGED, start.x + 150, start.y + 120);
					mouse(overlay, MouseEvent.MOUSE_RELEASED, start.x + 150, start.y + 120);
				});
			}
			JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, page);
			SwingUtilities.invokeAndWait(() -> viewer.setZoom(85));
			for (Component view : page.getComponents()) {
				if (!(view instanceof AbstractWidget) || !(((AbstractWidget) view).getAnnotation() instanceof SquareAnnotation
						|| ((AbstractWidget) view).getAnnotation() instanceof CircleAnnotation))
					continue;
				AbstractWidget shape = (AbstractWidget) view;
				// The shape is scrolled into view with 40 pixels to spare, so its handles are on
				// screen. Later the viewport should move only if a drag scrolls it.
				SwingUtilities.invokeAndWait(() -> shape.scrollRectToVisible(new Rectangle(-40, -40, shape.getWidth() + 80, shape.getHeight() + 80)));
				// selected by a click on the top of its outline
				click(frame, shape, shape.getWidth() / 2, 2);
				for (Component handle : shape.getComponents()) {
					if (!(handle instanceof ResizeHandle))
						continue;
					int[] out = new int[2];
					SwingUtilities.invokeAndWait(() -> {
						// out holds the handle's side of the shape's centre per axis: -1, 0 or 1.
						// Pixel 3 is the handle's middle, as pixels 0 to 5 are pressed.
						out[0] = Integer.signum(handle.getX() + 3 - shape.getWidth() / 2);
						out[1] = Integer.signum(handle.getY() + 3 - shape.getHeight() / 2);
					});
					// The middle and the four corner pixels of the handle.
					for (Point pixel : new Point[] { new Point(3, 3), new Point(0, 0), new Point(5, 0), new Point(0, 5), new Point(5, 5) }) {
						// the handle's outer edge: the first drag goes a little beyond it, the one after a click back to it
						Point edge = onFrame(frame, handle, 3 + 3 * out[0], 3 + 3 * out[1]);
						for (boolean afterClick : new boolean[] { false, true }) {
							String where = shape.getAnnotation().getClass().getSimpleName() + ", " + handle.getCursor().getName() //$NON-NLS-1$
									+ ", " + pixel + (afterClick ? " after a click" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							if (afterClick)
								click(frame, handle, 3, 3);
							Rectangle2D before = shape.getAnnotation().getBounds().getBounds2D();
							Point scrolled = scroll.getViewport().getViewPosition();
							// Without a click, the drag ends 4 pixels beyond the edge. For the
							// south-east handle that is the edge plus 4,4.
							Point to = afterClick ? edge : new Point(edge.x + 4 * out[0], edge.y + 4 * out[1]);
							// Sent to the frame, not to the handle, so Swing chooses the target
							// the way it does for a real press.
							send(frame, MouseEvent.MOUSE_PRESSED, onFrame(frame, handle, pixel.x, pixel.y));
							send(frame, MouseEvent.MOUSE_DRAGGED, to);
							send(frame, MouseEvent.MOUSE_RELEASED, to);
							Rectangle2D after = shape.getAnnotation().getBounds();
							// Only a change in size is required, as the amount depends on the
							// pixel pressed.
							assertTrue(after.getWidth() != before.getWidth() || after.getHeight() != before.getHeight(), where);
							assertTrue(shape.isHighlighted(), where);
							// The drag must not scroll the page.
							assertEquals(scrolled, scroll.getViewport().getViewPosition(), where);
						}
					}
				}
			}
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}

	/** A notes viewer showing a one-page PDF, in the frame. */
	private NotesViewer showNotes(JFrame frame) throws Exception {
		File in = JobRun.textPdf(dir.resolve("in.pdf").toFile(), "Resize"); //$NON-NLS-1$ //$NON-NLS-2$
		NotesViewer viewer = new NotesViewer();
		viewer.loadFromPath(in.getPath(), null);
		SwingUtilities.invokeAndWait(() -> {
			frame.add(viewer);
			frame.setSize(1000, 800);
			frame.setVisible(true);
		});
		return viewer;
	}

	private static void click(JFrame frame, Component target, int x, int y) throws Exception {
		Point at = onFrame(frame, target, x, y);
		send(frame, MouseEvent.MOUSE_PRESSED, at);
		send(frame, MouseEvent.MOUSE_RELEASED, at);
	}

	/** Where a point of the component is on the frame, as the component is shown now. */
	private static Point onFrame(JFrame frame, Component target, int x, int y) throws Exception {
		Point[] at = new Point[1];
		SwingUtilities.invokeAndWait(() -> at[0] = SwingUtilities.convertPoint(target, x, y, frame));
		return at[0];
	}

	/** A mouse event at a point of the frame, one at a time as real ones come: Swing picks its target. */
	private static void send(JFrame frame, int id, Point at) throws Exception {
		// A release has no button held in its modifiers, while a press and a drag hold button 1.
		int buttons = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		// invokeAndWait finishes each event before the next is sent.
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new MouseEvent(frame, id, System.currentTimeMillis(), buttons, at.x, at.y, 1, false, MouseEvent.BUTTON1)));
	}

	private static void mouse(Component target, int id, int x, int y) {
		// Dispatched straight to the target, so Swing does not choose the component. Callers are
		// already on the event thread.
		target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}
}
