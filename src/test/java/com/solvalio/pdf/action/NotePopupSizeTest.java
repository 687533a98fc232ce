package com.solvalio.pdf.action;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.pdf.annotation.IconAnnotation;

/**
 * A note's popup has its size when it is shown, not only once its window is opened: a window
 * mapped at 0 x 0 can be set back to 1 x 1 by the window manager. The popup needs a display.
 */
@Tag("display")
class NotePopupSizeTest {

	@TempDir
	Path dir;

	@Test
	void aShownPopupHasItsSize() throws Exception {
		// Without a display the test is skipped instead of failing.
		assumeFalse(GraphicsEnvironment.isHeadless(), "the popup needs a display"); //$NON-NLS-1$
		File in = dir.resolve("in.pdf").toFile(); //$NON-NLS-1$
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDAnnotationText note = new PDAnnotationText();
			note.setRectangle(new PDRectangle(100, 600, 20, 20));
			note.setContents("text"); //$NON-NLS-1$
			page.getAnnotations().add(note);
			doc.save(in);
		}
		NotesViewer viewer = new NotesViewer();
		JFrame frame = new JFrame();
		try {
			viewer.loadFromPath(in.getPath(), null);
			// The frame is built and shown on the event thread, as Swing requires.
			SwingUtilities.invokeAndWait(() -> {
				frame.add(viewer);
				frame.setSize(1000, 800);
				frame.setVisible(true);
			});
			// the page makes its annotations' views when it is first painted
			AbstractWidget[] view = new AbstractWidget[1];
			// Polls for up to about 5 seconds; the components are read on the event thread, while
			// the page may still be creating them.
			for (int i = 0; i < 50 && view[0] == null; i++) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> {
					for (Component c : viewer.getPageView(1).getComponents())
						if (c instanceof AbstractWidget && ((AbstractWidget) c).getAnnotation() instanceof IconAnnotation)
							view[0] = (AbstractWidget) c;
				});
			}
			Dimension[] size = new Dimension[1];
			SwingUtilities.invokeAndWait(() -> {
				// If no view was found, this line fails with a NullPointerException.
				view[0].showPopupAt(0, 0);
				// read in the event that shows it, before the window is opened
				for (Window window : frame.getOwnedWindows())
					if (window instanceof PopupEditor && window.isVisible())
						size[0] = window.getSize();
			});
			// At least 100 x 50 rules out both the 0 x 0 and the 1 x 1 size described above.
			assertTrue(size[0].width >= 100 && size[0].height >= 50, String.valueOf(size[0]));
		} finally {
			// Every window, the popup included, is disposed even when an assertion fails.
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					window.dispose();
			});
		}
	}
}
