/*
 * Source of two menus: a ToolSelectionMenu and a PageContextMenu.
 */
package com.solvalio.rb.panels;

import com.solvalio.rb.menus.PageContextMenu;
import com.solvalio.rb.menus.ToolSelectionMenu;

public interface PanelProvider {
	ToolSelectionMenu getPanelDescriptor();
	
	PageContextMenu getPanelInfo();
}
