package com.solvalio.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The viewer stays on its page, at a fit zoom that makes the pages change size: on Rotate View
 * (also at the right page of a facing pair), on switching the page layout, and on switching to
 * facing mode at the last page of an odd page count.
 */
@Tag("display")
class ViewerKeepsPageTest {

	@TempDir
	File tempDir;

	@Test
	void rotateClockwiseStaysOnThePage() throws Exception {
		assertEquals(4, pageAfter(4, viewer -> viewer.getToolbar().getRotateClockwiseButton().doClick()));
	}

	@Test
	void facingModeShowsTheLastPageOfAnOddCount() throws Exception {
		// With five pages, page 5 has no partner in facing mode; the viewer must stay on it rather
		// than move to 4.
		assertEquals(5, pageAfter(5, viewer -> viewer.setPageMode(PdfViewerPanel.MODE_FACING)));
	}

	@Test
	void switchingThePageLayoutStaysOnThePage() throws Exception {
		assertEquals(4, pageAfter(4, viewer -> viewer.setPageMode(PdfViewerPanel.MODE_SINGLE_PAGE)));
	}

	@Test
	void rotateInFacingModeStaysOnTheRightPage() throws Exception {
		assertEquals(4, pageAfter(4, viewer -> {
			viewer.setPageMode(PdfViewerPanel.MODE_FACING);
			viewer.getToolbar().getRotateClockwiseButton().doClick();
		}));
	}

	@Test
	void aFileOpenedInFacingModeShowsOnlyThePairOfItsPage() throws Exception {
		List<Integer> shown = new ArrayList<Integer>();
		assertEquals(5, pageAfter(1, viewer -> {
			viewer.setPageMode(PdfViewerPanel.MODE_FACING);
			viewer.refreshDocument(); // as opening a file in that mode does
			viewer.goToPage(5);
			// Collects the visible page components; only page 5 should be shown.
			for (int i = 1; i <= 5; i++)
				if (viewer.getPageComponent(i).isVisible())
					shown.add(i);
		}));
		assertEquals(List.of(5), shown);
	}

	/** The page shown after the action, in a five-page document at fit width on the given page. */
	private int pageAfter(int start, Consumer<PdfViewerPanel> action) throws Exception {
		// Fit width needs a real, sized window, so the test is skipped when headless.
		assumeFalse(GraphicsEnvironment.isHeadless());
		File pdf = new File(tempDir, "five.pdf"); //$NON-NLS-1$
		try (FileOutputStream out = new FileOutputStream(pdf)) {
			out.write(PdfViewerPanelTest.makePdf(5));
		}
		PdfViewerPanel viewer = new PdfViewerPanel();
		JFrame frame = new JFrame();
		try {
			viewer.openFile(pdf.getAbsolutePath());
			// Swing work runs on the event thread; the frame is shown and sized before fit width
			// is set, so there is a width to fit.
			SwingUtilities.invokeAndWait(() -> {
				frame.add(viewer);
				frame.setSize(900, 700);
				frame.setVisible(true);
				viewer.setZoomMode(PdfViewerPanel.ZOOM_FIT_WIDTH);
				viewer.goToPage(start);
				action.accept(viewer);
			});
			// Gives the events the action queued time to run before the page is read.
			Thread.sleep(500);
			int[] page = new int[1];
			// Read on the event thread; the one-element array carries the value out of the lambda.
			SwingUtilities.invokeAndWait(() -> page[0] = viewer.getPageNumber());
			return page[0];
		} finally {
			// Disposed on the event thread even when the action throws.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
