package com.solvalio.comments.menu;

import com.solvalio.annotation.NotesViewer;
import com.solvalio.contextmenu.ContentPopupMenu;
import com.solvalio.contextmenu.DrawingContextMenu;
import com.solvalio.notes.contextmenu.listeners.ContentPopupListener;
import com.solvalio.annotation.menu.NotePopupListener;
import com.solvalio.ui.toolhosts.DocumentToolHost;
import com.solvalio.rb.p.toolbar.ToolModeListener;
import com.solvalio.rb.p.toolbar.ToolModeListenerBase;
import com.solvalio.rb.g.attachments.ToolSelector;

/**
 * Tool selector for the document that exposes the menu models of its document
 * and tool listeners.
 */
public class DocumentToolbar extends ToolSelector implements DocumentToolHost {

	public DocumentToolbar(NotesViewer viewer) {
		super(viewer);
	}

	/**
	 * Menu model of the document listener
	 */
	@Override
	public DrawingContextMenu getDocumentModel() {
		// The cast requires getButtons on the document listener to return a DrawingContextMenu.
		return (DrawingContextMenu) getPanelProvider().getButtons();
	}

	/**
	 * Menu model of the tool listener
	 */
	@Override
	public ContentPopupMenu getToolModel() {
		// The cast requires getToolButtons on the tool listener to return a ContentPopupMenu.
		return (ContentPopupMenu) getBookmarkProvider().getToolButtons();
	}

	/**
	 * @return the document listener, created on first use
	 */
	@Override
	protected ToolModeListenerBase getPanelProvider() {
		// Created on first use, so the overrides here decide which listener type the selector
		// uses.
		if (panelCache == null) {
			panelCache = new NotePopupListener(app);
		}
		return panelCache;
	}

	/**
	 * @return the tool listener, created on first use
	 */
	@Override
	protected ToolModeListener getBookmarkProvider() {
		if (bookmarkCache == null) {
			bookmarkCache = new ContentPopupListener(app);
		}
		return bookmarkCache;
	}

}
