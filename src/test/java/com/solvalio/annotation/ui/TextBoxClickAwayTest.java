/*
 * Saves a free-text annotation built with the project's own model, then opens that file in a
 * NotesViewer shown in a frame. It waits for the text box editor to appear on the first page view,
 * double-clicks it to start editing, and then presses on the page below it. The editor
 * appearance's auto-size flag is read as the sign that an edit is running. Mouse events are
 * dispatched straight to components on the event thread, and waitFor polls that flag until it
 * reaches the wanted value.
 */
package com.solvalio.annotation.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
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
import com.solvalio.graphics.PdfPage;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.ui.PageView;

import jobs.JobRun;

/**
 * A click on the page away from a text box being edited ends the edit, so the next double click
 * on the box starts a new one instead of landing in the editor left open. Needs a display.
 */
@Tag("display")
class TextBoxClickAwayTest {

	@TempDir
	Path dir;

	@Test
	void aClickOnThePageEndsTheTextBoxEdit() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the editor needs a display"); //$NON-NLS-1$
		File in = JobRun.textPdf(dir.resolve("in.pdf").toFile(), "Text box"); //$NON-NLS-1$ //$NON-NLS-2$
		// The box is built and saved through ProcessDocument, not PDFBox, so the file carries an
		// appearance made by the code under test.
		ProcessDocument doc = new ProcessDocument(in.getPath(), null);
		Annotation freeText = new Annotation(792, doc.getResourceManager());
		freeText.setBounds(new Rectangle2D.Double(100, 500, 200, 60));
		freeText.setTextAndRefresh("Box", true); //$NON-NLS-1$
		// The appearance is generated after the text is set, so the saved box draws "Box".
		freeText.generateAppearance();
		((PdfPage) doc.getIPage(0)).addAnnotation(freeText);
		File ft = dir.resolve("ft.pdf").toFile(); //$NON-NLS-1$
		doc.saveDocument(ft.getPath());

		NotesViewer viewer = new NotesViewer();
		JFrame frame = new JFrame();
		try {
			viewer.loadFromPath(ft.getPath(), null);
			SwingUtilities.invokeAndWait(() -> {
				frame.add(viewer);
				frame.setSize(1000, 800);
				frame.setVisible(true);
			});
			PageView page = viewer.getPageView(1);
			TextBoxAnnotationEditor[] box = new TextBoxAnnotationEditor[1];
			// The editor component shows up on the page view some time after loading, so the loop
			// checks for it up to 50 times at 100 ms.
			for (int i = 0; i < 50 && box[0] == null; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Component c : page.getComponents())
						if (c instanceof TextBoxAnnotationEditor)
							box[0] = (TextBoxAnnotationEditor) c;
				});
			}
			assertNotNull(box[0]);
			// A click count of 2 at (20, 40) inside the editor makes this a double click.
			SwingUtilities.invokeAndWait(() -> mouse(box[0], MouseEvent.MOUSE_CLICKED, 20, 40, 2));
			assertTrue(waitFor(() -> box[0].getAppearance().isAutoSize(), true), "editing started");
			// a press on the page, below the box
			SwingUtilities.invokeAndWait(() -> mouse(page, MouseEvent.MOUSE_PRESSED, box[0].getX() + 20, box[0].getY() + box[0].getHeight() + 60, 1));
			// waitFor returns the last value it read, so false here means the flag cleared within
			// the three seconds.
			assertFalse(waitFor(() -> box[0].getAppearance().isAutoSize(), false), "editing ended");
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}

	/** The value of the condition once it equals want, or after 3 seconds. */
	private static boolean waitFor(java.util.function.BooleanSupplier condition, boolean want) throws Exception {
		boolean[] value = new boolean[1];
		// 30 reads with 100 ms sleeps between them give the three seconds. Each read runs on the
		// event thread because it inspects Swing state.
		for (int i = 0; i < 30; i++) {
			SwingUtilities.invokeAndWait(() -> value[0] = condition.getAsBoolean());
			if (value[0] == want)
				break;
			Thread.sleep(100);
		}
		// If the wanted value never came, the last read value goes back, so the caller's assertion
		// fails.
		return value[0];
	}

	private static void mouse(Component target, int id, int x, int y, int clicks) {
		target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
	}
}
