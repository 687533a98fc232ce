/*
 * Panel contract for tree-based navigation views. Beyond the PanelBase methods, it exposes the
 * JTree, its editing, moving, search and print controls, and menus. It also provides expand,
 * collapse and refresh operations.
 */
package com.solvalio.rb.panels;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;

public interface NavigationPanel extends PanelBase {


	/**
	 * Redeclares getContainer from PanelBase with the same ToolbarHost return type.
	 */
	@Override
	ToolbarHost getContainer();


	void expandAll();


	void collapseAll();


	void refresh();


	JTree getTree();


	JButton getRemoveButton();


	JButton getAddButton();


	AbstractButton getSelectedButton();


	JMenuItem getRenameItem();


	JButton getMoveUpButton();

	JButton getMoveDownButton();


	JPopupMenu getContextMenu();


	JToggleButton getToggleButton();


	JButton getExpandButton();


	JButton getCollapseButton();


	JButton getSearchButton();


	JLabel getTitleLabel();


	JTextField getSearchField();


	JPopupMenu getTreeMenu();


	JMenuItem getDeleteItem();


	JMenuItem getCopyItem();


	JButton getPrintButton();
}
