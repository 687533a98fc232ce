package com.solvalio.ui.toolhosts;

import com.solvalio.contextmenu.SignatureContextMenu;
import com.solvalio.viewer.sidebar.SignatureHost;

import javax.swing.JButton;

/**
 * Interface to access signatures tools and their context menu
 */
public interface SignatureToolbarHost extends SignatureHost {
	
	/**
	 * Handler for the signature context menu
	 */
	SignatureContextMenu getSignatureHandler();
	
	/**
	 * Button that applies a signature to the selected field
	 */
	JButton getApplyButton();
	
	/**
	 * Button that applies a certifying signature to the selected field
	 */
	JButton getApplyCertButton();
	/**
	 * Button that clears the signature from the selected field
	 */
	JButton getClearButton();
	
}
