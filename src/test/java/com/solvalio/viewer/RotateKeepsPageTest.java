package com.solvalio.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rotate View keeps the current page, also when the fit zoom makes the pages change size.
 */
@Tag("display")
class RotateKeepsPageTest {

	@TempDir
	File tempDir;

	@Test
	void rotateClockwiseStaysOnThePage() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File pdf = new File(tempDir, "five.pdf"); //$NON-NLS-1$
		try (FileOutputStream out = new FileOutputStream(pdf)) {
			out.write(PdfViewerPanelTest.makePdf(5));
		}
		PdfViewerPanel viewer = new PdfViewerPanel();
		JFrame frame = new JFrame();
		try {
			viewer.openFile(pdf.getAbsolutePath());
			int[] page = new int[1];
			SwingUtilities.invokeAndWait(() -> {
				frame.add(viewer);
				frame.setSize(900, 700);
				frame.setVisible(true);
				viewer.setZoomMode(PdfViewerPanel.ZOOM_FIT_WIDTH);
				viewer.goToPage(4);
				viewer.getToolbar().getRotateClockwiseButton().doClick();
			});
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> page[0] = viewer.getPageNumber());
			assertEquals(4, page[0]);
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
