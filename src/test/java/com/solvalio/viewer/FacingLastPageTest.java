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
 * Facing mode with a fit zoom shows the lone last page of an odd page count.
 */
@Tag("display")
class FacingLastPageTest {

	@TempDir
	File tempDir;

	@Test
	void facingFitWidthOnTheLastOddPage() throws Exception {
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
				viewer.goToPage(5);
				viewer.setPageMode(PdfViewerPanel.MODE_FACING);
				page[0] = viewer.getPageNumber();
			});
			assertEquals(5, page[0]);
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
