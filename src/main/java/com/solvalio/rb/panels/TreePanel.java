/*
 * Panel contract for tree views, covering reload, selection, reordering and delete buttons, expand
 * and collapse switches, and search state.
 */
package com.solvalio.rb.panels;

import javax.swing.JButton;
import javax.swing.JTree;

public interface TreePanel extends PanelBase {
	JTree getTreeView();
	
	void reload();
	
	void clearSelection();
	
	JButton getUpButton();
	
	JButton getDownButton();
	
	void setExpandable(boolean enabled);

	JButton getDeleteButton();

	void setCollapsible(boolean enabled);
	
	boolean isSearching();
	
	void resetSearch();
}
