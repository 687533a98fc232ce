package com.solvalio.ui.toolhosts;

import com.solvalio.contextmenu.AnnotationContextMenu;
import com.solvalio.viewer.sidebar.ViewerHost;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * Interface to access the viewer tools and their context menu
 */
public interface ViewerToolbarHost extends ViewerHost {
	/**
	 * Context menu model for the viewer tools
	 */
	AnnotationContextMenu getViewerModel();
	
	
	/**
	 * Buttons and menu items that the viewer tools expose to the host; the order of the names does
	 * not define their function.
	 */
	JButton getFirstButton();

	JButton getSecondButton();

	JButton getThirdButton();
	
	JCheckBox getOptionCheckBox() ;

	JCheckBoxMenuItem getOptionCheckBoxItem();
	
	JMenuItem getFirstMenuItem();

	JMenuItem getSecondMenuItem();
}
