package com.solvalio.viewer;

import com.solvalio.rb.menus.PageContextMenu;

import javax.swing.JPopupMenu;

/**
 * The context menus of a viewer. The page menu offers copy, open link and the choice of the
 * mouse tool (drag scroll, select text, zoom).
 */
public class ViewerContextMenus {
	private PageContextMenu pageMenu;

	/**
	 * @return the page menu, created on first use
	 */
	public PageContextMenu getPageMenu() {
		// The menu is built on first use and kept afterwards, so reset has nothing to close until
		// it exists.
		if (pageMenu == null)
			pageMenu = new PageContextMenu();
		return pageMenu;
	}

	/**
	 * @return the popup of the page menu
	 */
	public JPopupMenu getPopupMenu() {
		return getPageMenu().getPopupMenu();
	}

	/**
	 * Closes the page menu if it is showing, as when a tool starts a new operation.
	 */
	public void reset() {
		if (pageMenu != null && pageMenu.getPopupMenu().isVisible())
			pageMenu.getPopupMenu().setVisible(false);
	}
}
