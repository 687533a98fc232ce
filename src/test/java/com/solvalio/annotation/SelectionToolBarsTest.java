package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.viewer.ToolsToolBar;

import java.io.File;

import jobs.JobRun;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The notes viewer shows the drag scroll / select text / snapshot buttons twice: beside the viewer
 * tool bar and at the end of the annotation row. The second row's buttons work as the first row's.
 * (The tools themselves need a display; handing back to the hand tool does not.)
 */
class SelectionToolBarsTest {

	@TempDir
	File tempDir;

	@Test
	void secondRowDragScrollReturnsToTheHandTool() throws Exception {
		// Set before the viewer is built. AWT reads this property once, so it has effect only if
		// nothing in this JVM has asked for it yet.
		System.setProperty("java.awt.headless", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		File pdf = JobRun.textPdf(new File(tempDir, "three.pdf"), "one", "two", "three"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		NotesViewer viewer = new NotesViewer();
		viewer.openFile(pdf.getAbsolutePath());
		ToolsToolBar firstRow = viewer.getSelectionToolbar();
		ToolsToolBar secondRow = viewer.getObjectTools();
		// as the rows stand while text is being selected
		for (ToolsToolBar row : new ToolsToolBar[] { firstRow, secondRow }) {
			row.getDragScrollButton().setSelected(false);
			row.getSelectTextButton().setSelected(true);
		}

		// Only the second row's button is clicked. The first row is checked as well, to show that
		// both rows act as one group.
		secondRow.getDragScrollButton().doClick();

		// the tool buttons of both rows are one group: a hand button shows pressed, no select text
		assertTrue(firstRow.getDragScrollButton().isSelected() || secondRow.getDragScrollButton().isSelected());
		assertFalse(firstRow.getSelectTextButton().isSelected());
		assertFalse(secondRow.getSelectTextButton().isSelected());
	}
}
