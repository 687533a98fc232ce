package com.solvalio.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The toolbar's Previous View goes back to the view left by a jump and Next View returns to it.
 */
class ViewHistoryButtonsTest {

	@TempDir
	File tempDir;

	@Test
	void previousViewAndNextView() throws Exception {
		// Set before the panel is built, as in PdfViewerPanelTest.
		System.setProperty("java.awt.headless", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		File pdf = new File(tempDir, "three.pdf"); //$NON-NLS-1$
		try (FileOutputStream out = new FileOutputStream(pdf)) {
			out.write(PdfViewerPanelTest.makePdf(3));
		}
		PdfViewerPanel viewer = new PdfViewerPanel();
		viewer.openFile(pdf.getAbsolutePath());
		ViewerToolBar bar = viewer.getToolbar();

		// The jump from page 1 to page 3 leaves page 1 as the previous view; Next View returns to
		// page 3.
		bar.getLastPageButton().doClick();
		assertEquals(3, viewer.getPageNumber());
		bar.getPreviousViewButton().doClick();
		assertEquals(1, viewer.getPageNumber());
		bar.getNextViewButton().doClick();
		assertEquals(3, viewer.getPageNumber());
	}
}
