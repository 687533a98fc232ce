/*
 * Writes a PDF whose page carries a square with flags 132 through PDFBox, opens it in NotesViewer,
 * fills the comments pane, and asks the tree's renderer for that square's row to check it shows as
 * locked.
 */
package com.solvalio.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.comments.CommentRowPanel;

import jobs.JobRun;

/**
 * A square saved with /F 132 (print and locked) shows the lock in its comments pane row. The
 * properties dialog's Locked box reads the same flag, but that dialog is a window.
 */
class LockedCommentRowTest {

	@TempDir
	Path dir;

	@Test
	void lockedSquareRowShowsTheLock() throws Exception {
		File in = JobRun.textPdf(dir.resolve("text.pdf").toFile(), "Locked square"); //$NON-NLS-1$ //$NON-NLS-2$
		File locked = dir.resolve("locked.pdf").toFile(); //$NON-NLS-1$
		try (PDDocument doc = Loader.loadPDF(in)) {
			COSDictionary dict = new COSDictionary();
			dict.setName(COSName.TYPE, "Annot"); //$NON-NLS-1$
			dict.setName(COSName.SUBTYPE, "Square"); //$NON-NLS-1$
			// The dictionary is built by hand, so the saved flags are exactly the ones set below
			// and no viewer code touches them first.
			PDAnnotation square = PDAnnotation.createAnnotation(dict);
			square.setRectangle(new PDRectangle(100, 500, 200, 150));
			// 132 = 128 (Locked, bit 8) + 4 (Print, bit 3) in the PDF annotation flags.
			square.setAnnotationFlags(132);
			doc.getPage(0).getAnnotations().add(square);
			doc.save(locked);
		}
		NotesViewer viewer = new NotesViewer();
		viewer.loadFromPath(locked.getPath(), null);
		viewer.getCommentsPanel().setDocument(viewer.getDocument(), null);
		JTree tree = viewer.getCommentsPanel().getTree();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// The root's first child is the page, and its first child is the square, the only
		// annotation.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(0).getChildAt(0);
		assertEquals(132, ((PdfAnnotation) node.getUserObject()).getFlags());

		// Rendered as a leaf in row 1, not selected, expanded or focused; the renderer's component
		// must be a CommentRowPanel for the cast.
		CommentRowPanel row = (CommentRowPanel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 1, false);
		assertTrue(row.isLocked());
	}
}
