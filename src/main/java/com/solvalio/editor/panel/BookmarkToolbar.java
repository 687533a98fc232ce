/*
 * Declares the bookmark pane's controls: buttons for adding, deleting and moving bookmarks, the
 * outline popup menu, and a switch for editability.
 */
package com.solvalio.editor.panel;

import com.solvalio.menu.OutlinePopupMenu;
import com.solvalio.viewer.panes.ToolbarBase;

import javax.swing.JButton;

public interface BookmarkToolbar extends ToolbarBase {

	JButton getAddButton();
	JButton getDeleteButton();
	JButton getMoveUpButton();
	JButton getMoveDownButton();
	JButton getMoveRightButton();
	JButton getMoveLeftButton();
	OutlinePopupMenu getBookmarkController();

	void setEditable(boolean editing);
}
