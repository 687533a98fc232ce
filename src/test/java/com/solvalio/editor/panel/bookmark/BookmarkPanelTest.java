package com.solvalio.editor.panel.bookmark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.solvalio.editor.ContentEditor;
import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.Bookmark;
import com.solvalio.rb.g.attachments.BookmarkNode;

/**
 * Bookmarks moved and deleted with the Bookmarks pane's buttons are saved as the pane shows them.
 * The pane's tree takes drops, so this test runs in the surefire execution that has a display.
 */
@Tag("display")
class BookmarkPanelTest {

	@TempDir
	Path dir;

	@Test
	void movedAndDeletedBookmarksAreSaved() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the bookmark tree needs a display"); //$NON-NLS-1$
		ProcessDocument doc = new ProcessDocument();
		doc.addBlankPage(612, 792);
		Bookmark outline = doc.createOutlines();
		outline.addChildBookmark("One"); //$NON-NLS-1$
		outline.addChildBookmark("Two").addChildBookmark("Two-a"); //$NON-NLS-1$ //$NON-NLS-2$
		outline.addChildBookmark("Three"); //$NON-NLS-1$
		File in = dir.resolve("in.pdf").toFile(); //$NON-NLS-1$
		doc.saveDocument(in.getPath());

		ContentEditor viewer = new ContentEditor();
		ProcessDocument opened = viewer.loadFromPath(in.getPath(), null);
		BookmarkPanel pane = (BookmarkPanel) viewer.getBookmarksPane();
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = pane.getTree();
			// The rows are the bookmarks shown: One, Two and Three, with Two-a not shown as a row.
			tree.setSelectionRow(2); // Three
			pane.getMoveUpButton().doClick();
			// After the move the rows are One, Three, Two; deleting One leaves Three and Two.
			tree.setSelectionRow(0); // One
			pane.getDeleteButton().doClick();
		});

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		opened.saveDocument(out);
		// The saved bytes are reopened, so the checks see what was written, not the pane's tree.
		BookmarkNode root = (BookmarkNode) new ProcessDocument(new ByteArrayInputStream(out.toByteArray()), null).getRootBookmark();
		assertEquals(2, root.getChildCount());
		assertEquals("Three", root.getChildBookmarkAt(0).getTitle()); //$NON-NLS-1$
		assertEquals("Two", root.getChildBookmarkAt(1).getTitle()); //$NON-NLS-1$
		assertEquals("Two-a", root.getChildBookmarkAt(1).getChildBookmarkAt(0).getTitle()); //$NON-NLS-1$
		// 3 counts Three, Two and Two-a.
		assertEquals("3", root.getDictionary().getResolved("Count").toString()); //$NON-NLS-1$ //$NON-NLS-2$

		// Two moved under Three, a bookmark without children: the tree shows Three open, so it is saved open.
		SwingUtilities.invokeAndWait(() -> {
			// The rows are now Three and Two.
			pane.getTree().setSelectionRow(1); // Two
			pane.getMoveRightButton().doClick();
		});
		// The same buffer is emptied and reused for the second save.
		out.reset();
		opened.saveDocument(out);
		root = (BookmarkNode) new ProcessDocument(new ByteArrayInputStream(out.toByteArray()), null).getRootBookmark();
		// Three now holds Two and Two-a, hence 2.
		assertEquals("2", ((BookmarkNode) root.getChildBookmarkAt(0)).getDictionary().getResolved("Count").toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
