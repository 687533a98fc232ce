package com.solvalio.notes.tools;

import java.awt.event.ActionListener;

import com.solvalio.contextmenu.PageContextMenu;

/**
 * Handles the actions of the page thumbnails panel: the rotate buttons (action commands
 * "rotate cw90" and "rotate ccw90") and the items of the page context menu. Page dragging (and
 * with it rotation) can be switched off.
 */
public interface PageThumbnailHandler extends ActionListener {
	/**
	 * The context menu of the page thumbnails.
	 */
	public PageContextMenu getPopupMenu();

	/**
	 * PageThumbnailActions stores this flag, true by default, but none of its own actions read it.
	 */
	public boolean isDragEnabled();

	public void setDragEnabled(boolean enabled);
}
