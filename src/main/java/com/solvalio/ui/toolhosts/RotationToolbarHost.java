package com.solvalio.ui.toolhosts;

import com.solvalio.contextmenu.PageContextMenu;
import com.solvalio.viewer.sidebar.RotationHost;

import javax.swing.JButton;

/**
 * Interface to access page rotation tools and their context menu
 */
public interface RotationToolbarHost extends RotationHost {

	/**
	 * Handler for rotations' context menu
	 */
	PageContextMenu getRotationModel();
	
	/**
	 * Enables or disables page rotation
	 */
	void setRotationsAllowed(boolean allowed);
	
	/**
	 * Button for clockwise rotation
	 */
	JButton getRotateCwButton();
	/**
	 * Button for counterclockwise rotation
	 */
	JButton getRotateCcwButton();
}
