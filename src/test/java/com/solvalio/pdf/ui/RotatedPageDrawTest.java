/*
 * Saves a one-page PDF whose 612 x 792 page has /Rotate 90 and opens it in a NotesViewer inside a
 * visible frame. A square is then dragged with the square tool by sending mouse events straight to
 * the overlay, and the file is saved. The saved annotation rectangle is read back with PDFBox and
 * compared with the drag in screen pixels divided by the scale of the shown page.
 */
package com.solvalio.pdf.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.graphics.ProcessDocument;

/**
 * A square dragged on a page turned by 90 degrees is saved where it was dragged. The tool makes
 * cursors: this test needs a display.
 */
@Tag("display")
class RotatedPageDrawTest {

	@TempDir
	Path dir;

	@Test
	void aSquareDraggedOnATurnedPageIsSavedWhereItWasDragged() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the tool needs a display"); //$NON-NLS-1$
		ProcessDocument source = new ProcessDocument();
		source.addBlankPage(612, 792).setRotation(90);
		File in = dir.resolve("in.pdf").toFile();
		source.saveDocument(in.getAbsolutePath());
		NotesViewer viewer = new NotesViewer();
		JFrame frame = new JFrame();
		try {
			viewer.openFile(in.getPath());
			SwingUtilities.invokeAndWait(() -> {
				frame.add(viewer);
				frame.setSize(1200, 900);
				frame.setVisible(true);
			});
			SwingUtilities.invokeAndWait(() -> viewer.getAnnotationToolbar().getSquareButton().doClick());
			PageView page = viewer.getPageView(1);
			Component overlay = viewer.getOverlay();
			SwingUtilities.invokeAndWait(() -> {
				// Laying out the frame first lets convertPoint map page pixel (100, 100) to where
				// the page is actually shown on the overlay.
				frame.validate();
				Point start = SwingUtilities.convertPoint(page, 100, 100, overlay);
				mouse(overlay, MouseEvent.MOUSE_PRESSED, start.x, start.y);
				mouse(overlay, MouseEvent.MOUSE_DRAGGED, start.x + 150, start.y + 100);
				mouse(overlay, MouseEvent.MOUSE_RELEASED, start.x + 150, start.y + 100);
			});
			assertTrue(viewer.save());
			// turned clockwise: the page's y runs to the right on screen and its x downwards
			double scale = page.getWidth() / 792.0;
			// The shown page is 792 points wide, so at a scale of 1.0 the drag from 100 to 250
			// pixels across gives y from 100 to 250, and its start 100 pixels down gives x 100; 3
			// points of tolerance absorb rounding to whole pixels.
			try (PDDocument saved = Loader.loadPDF(in)) {
				PDRectangle rect = saved.getPage(0).getAnnotations().get(0).getRectangle();
				assertEquals(100 / scale, rect.getLowerLeftY(), 3);
				assertEquals(250 / scale, rect.getUpperRightY(), 3);
				assertEquals(100 / scale, rect.getLowerLeftX(), 3);
			}
		} finally {
			// Every open window is disposed, including any the viewer opened, whether or not an
			// assertion failed.
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}

	/**
	 * The event goes straight to the target with button 1 held, so the frame's own routing of
	 * mouse events is not involved.
	 */
	private static void mouse(Component target, int id, int x, int y) {
		target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}
}
