/*
 * Builds outlines on new documents, saves each to memory and reads it back with a new
 * ProcessDocument, checking bookmark order, nesting, removal and the page of a go-to action.
 */
package com.solvalio.rb.g.attachments;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.graphics.ProcessDocument;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.actions.GotoAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Bookmarks created on a document, as the bookmark creator sample does.
 */
public class BookmarkNodeTest {

	@Test
	public void bookmarksAreWrittenAndReadBackInOrder() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		doc.addBlankPage(612, 792);
		Bookmark root = doc.createOutlines();
		root.addChildBookmark("Second");
		root.insertChildBookmark("First", 0);
		// After the insert at index 0 the order is First, Second, so index 1 is Second; removing
		// index 0 then leaves Second, with its Nested child, as the only top-level bookmark.
		root.getChildBookmarkAt(1).addChildBookmark("Nested");
		root.removeChildBookmark(0);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveDocument(out);
		ProcessDocument reread = new ProcessDocument(new ByteArrayInputStream(out.toByteArray()), null);
		Bookmark reroot = reread.getRootBookmark();
		assertEquals(1, reroot.getChildCount());
		assertEquals("Second", reroot.getChildBookmarkAt(0).getTitle());
		assertEquals("Nested", reroot.getChildBookmarkAt(0).getChildBookmarkAt(0).getTitle());
	}

	@Test
	public void bookmarkActionGoesToItsPage() throws Exception {
		ProcessDocument doc = new ProcessDocument();
		doc.addBlankPage(612, 792);
		doc.addBlankPage(612, 792);
		Bookmark root = doc.createOutlines();
		// getIPage(1) is the second page, so the action read back should report page index 1.
		root.addChildBookmark("Page 2").addAction(new GotoAction(doc.getIPage(1)));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveDocument(out);
		ProcessDocument reread = new ProcessDocument(new ByteArrayInputStream(out.toByteArray()), null);
		GotoAction action = (GotoAction) reread.getRootBookmark().getChildBookmarkAt(0).getActions().get(0);
		assertEquals(1, action.getPage().getPageIndex());
	}
}
