package com.solvalio.bookmarks.ui;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.editing.OutlineTree;

/**
 * A bookmark tree that may forbid cutting its selected bookmarks; the bookmark pane's popup menu
 * hides its cut item when isCutAllowed says no.
 */
public abstract class RestrictedBookmarkTree extends OutlineTree {

	/**
	 * The editor goes unchanged to OutlineTree; subclasses decide cutting per selection.
	 */
	public RestrictedBookmarkTree(NotesViewer editor) {
		super(editor);
	}

	/**
	 * @return whether the selected bookmarks may be cut
	 */
	public abstract boolean isCutAllowed();
}
