/*
 * Panel contract for list-based views, exposing the JList, its popup menu, and options and zoom
 * buttons.
 */
package com.solvalio.rb.panels;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPopupMenu;

public interface ListPanelView extends PanelBase {
	void selectRange(int start, int end);

	JButton getOptionsButton();

	JButton getZoomOutButton();

	JButton getZoomInButton();

	JPopupMenu getListMenu();

	JList getList();
}
